/*
 * $clear_operators/0 empties the engine's operator table and always succeeds.
 */
package jap;

import jap.terms.Term;
import jap.terms.Terms;

class ClearOperators_0 extends AbstractGoal {

    ClearOperators_0() {
        super(Terms.newAtom("$clear_operators"), 0);
    }

    @Override
    public boolean call(Term[] args, ProofState q) {
        q.pl._ops.clear();
        return true; // we never fail :-)
    }
}
