/*
 * Implements \==/2 as the negation of termEqual, without using the proof state.
 */
package jap;

import jap.terms.Term;

//"\\=="(Term1, Term2)
class TermNonEquality_2
        extends Goal_2 {

    public TermNonEquality_2() {
        super("\\==");
    }

    @Override
    protected boolean doCall(Term t1, Term t2, ProofState state) {
        return !t1.termEqual(t2);
    }
}
