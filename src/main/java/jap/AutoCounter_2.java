/*
 * Implements $auto_counter(N, T): unifies T with an integer term that starts at N.
 */
package jap;

import jap.terms.IntTerm;
import jap.terms.Term;

class AutoCounter_2 extends Goal_2 {
    private static class AutoCounterTerm extends IntTerm {

        private AutoCounterTerm(int n) {
            super(n);
        }

        /**
         * Each call returns the current value and then increments it, so printing the term
         * repeatedly shows N, N+1, and so on.
         */
        @Override
        public String toString() {
            return Integer.toString(_n++);
        }
    }

    public AutoCounter_2() {
        super("$auto_counter");
    }

    @Override
    protected boolean doCall(Term t1, Term t2, ProofState q) {
        return q.unify(t2, new AutoCounterTerm(t1.ival()));
    }
}
