/*
 * Type test atom/1: succeeds exactly when its argument is an atom.
 */
package jap;

import jap.terms.Term;

final class Atom_1 extends Goal_1 {
    Atom_1() {
        super("atom");
    }

    @Override
    protected boolean doCall(Term t1, ProofState q) {
        return t1.isAtom();
    }
}
