/*
 * Prints each entry of the interpreter's unknown-goals collection on its own line and always
 * succeeds.
 */
package jap;

import jap.terms.Term;
import jap.terms.Terms;

/**
 * The $print_unknown_predicates/0 predicate.
 */
class PrintUnknownPredicates_0 extends AbstractGoal {

	PrintUnknownPredicates_0() {
		super(Terms.newAtom("$print_unknown_predicates"), 0);
	}

	@Override
	public boolean call(final Term[] args, ProofState q) {
		for (String t : q.pl._unknownGoals) {
			System.out.println(t);
		}

		return true;
	}

}
