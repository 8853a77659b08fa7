/*
 * Implements atom_gc/0: asks the term factory to collect atoms, then succeeds. In verbose mode it
 * also prints the number of atoms collected and the elapsed milliseconds to the engine's error
 * stream.
 */
package jap;

import jap.terms.Terms;

class AtomGc_0 extends Goal_0 {

    public AtomGc_0() {
        super("atom_gc");
    }

    @Override
    protected boolean doCall(ProofState q) {
        long start = System.currentTimeMillis();
        int n = Terms.getTermFactory().gc();
        if (q.pl._isVerbose) {
            long time = System.currentTimeMillis() - start;
            if (q.pl._isVerbose)
                q.pl.err.println("-- atom gc: " + n + " atoms collected [" + time + " msec]");
        }
        return true;
    }
}
