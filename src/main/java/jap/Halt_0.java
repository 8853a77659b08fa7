/*
 * Implements halt/0: it asks the proof state to halt with status 0 and then succeeds.
 */
package jap;

import jap.terms.Term;
import jap.terms.Terms;

class Halt_0 extends AbstractGoal {

    Halt_0() {
        super(Terms.newAtom("halt"), 0);
    }

    @Override
    public boolean call(Term[] args, ProofState q) {
        q.halt(0);
        return true;
    }
}
