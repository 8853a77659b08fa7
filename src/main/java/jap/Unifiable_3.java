/*
 * unifiable/3 tests whether two terms unify and reports the resulting bindings as a list of Key =
 * Value terms, failing when they cannot unify.
 */
package jap;

import jap.terms.Term;
import jap.terms.Terms;

import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

class Unifiable_3 extends Goal_3 {
	public Unifiable_3() {
		super("unifiable");
	}

	protected boolean doCall(Term t1, Term t2, Term unifier, ProofState q) {
		Map<Term, Term> varMap = new TreeMap<Term, Term>(PrologEngine.TERM_COMPARATOR);
		if (Terms.unifiable(t1, t2, varMap)) {
			LinkedList<Term> ls = new LinkedList<Term>();
			for (Map.Entry<Term, Term> mapEntry : varMap.entrySet()) {
				Term[] args = new Term[2];
				args[0] = mapEntry.getKey();
				args[1] = mapEntry.getValue();
				// Entries that map a term to itself carry no binding, so a map {X→a, Y→Y} yields
				// the list [X = a].
				if (args[0] == args[1])
					continue;
				ls.add(Terms.getTermFactory().newCompound(Terms.EQUALS, args));
			}
			return unifier.unify(Terms.getTermFactory().newList(ls), q.bound);
		} else
			return false;
	}

}
