/*
 * Goal taking a term's functor and arity whose call reports the functor on standard error and
 * always fails.
 */
package jap;

import jap.terms.Term;

/*package*/ class UnknownGoal extends AbstractGoal {

    UnknownGoal(Term f) {
        super(f.functor(), f.arity());
    }

    @Override
    public boolean call(Term[] args, ProofState q) {
        System.err.println("unknown predicate called: " + functor());
        return false;
    }
}
