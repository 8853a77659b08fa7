/*
 * Implements atom_chars/2 in both directions. When the first argument is unbound, it joins a list
 * of one-character atoms into an atom; otherwise it splits the atom's text into single-character
 * atoms and unifies the list with the second argument.
 */
package jap;

import jap.terms.AtomTerm;
import jap.terms.Term;
import jap.terms.Terms;

import java.util.LinkedList;

class AtomChars_2 extends Goal_2 {
    AtomChars_2() {
        super("atom_chars");
    }

    @Override
    protected boolean doCall(Term t1, Term t2, ProofState q) {
        if (t1.isVar()) {
            if (!Terms.isList(t2))
                throw new RuntimeException("list expected as arg2, got: " + t2);
            StringBuilder sb = new StringBuilder();
            for (Term atom : Terms.iterable(t2)) {
                String s = atom.sval();
                // Every element must have text of exactly one character, so a list such as [a, bc]
                // throws.
                if (s.length() != 1)
                    throw new RuntimeException("text expected, got " + t2);
                sb.append(s);
            }
            return q.unify(t1, Terms.atom(sb.toString()));
        } else {
            LinkedList<AtomTerm> ls = new LinkedList<>();
            String s = t1.sval();
            // Splitting goes one Java char at a time, so abc gives [a, b, c].
            for (int i = 0; i < s.length(); i++) {
                ls.add(Terms.atom(s.substring(i, i + 1)));
            }
            return q.unify(t2, Terms.getTermFactory().newList(ls));
        }
    }
}
