/*
 * close/1 passes its argument to the engine's closeHandle and succeeds once that returns.
 */
package jap;

import jap.terms.Term;

/**
 * Close a stream handle.
 *
 * close(Source)
 */
class Close_1 extends Goal_1 {

    Close_1() {
        super("close");
    }

    @Override
    protected boolean doCall(Term t1, ProofState q) {
        q.pl.closeHandle(t1);
        return true;
    }
}
