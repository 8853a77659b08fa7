package jap;

import jap.terms.Term;
import jap.terms.Terms;

class Halt_1 extends AbstractGoal {

    Halt_1() {
        super(Terms.newAtom("halt"), 1);
    }

    @Override
    public boolean call(Term[] args, ProofState q) {
        // The status is the integer value of args[0].
        q.halt(args[0].deref().ival());
        return true;
    }
}
