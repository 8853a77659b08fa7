/*
 * Type test atomic/1: succeeds exactly when its argument is atomic.
 */
package jap;

import jap.terms.Term;

final class Atomic_1 extends Goal_1 {
    Atomic_1() {
        super("atomic");
    }

    @Override
    protected boolean doCall(Term t1, ProofState q) {
        return t1.isAtomic();
    }
}
