/*
 * Type test attvar/1: succeeds exactly when its argument is an attributed variable.
 */
package jap;

import jap.terms.Term;

final class AttVar_0 extends Goal_1 {
    AttVar_0() {
        super("attvar");
    }

    @Override
    protected boolean doCall(Term ex, ProofState q) {
        return ex.isAttVar();
    }
}
