/*
 * Implements abort/0, which resets the whole proof state and then fails.
 */
package jap;

import jap.terms.Term;
import jap.terms.Terms;

class Abort_0 extends AbstractGoal {

    Abort_0() {
        super(Terms.newAtom("abort"), 0);
    }

    @Override
    public boolean call(Term[] args, ProofState q) {
        q.reset();
        return false;

    }
}
