/*
 * Implements ==/2, succeeding when termEqual reports the terms identical; the proof state is not
 * used.
 */
package jap;

import jap.terms.Term;

//"=="(Term1, Term2)
class TermEquality_2
        extends Goal_2 {

    public TermEquality_2() {
        super("==");
    }

    @Override
    protected boolean doCall(Term t1, Term t2, ProofState state) {
        return t1.termEqual(t2);
    }
}
