/*
 * The true/0 builtin: a goal of arity zero that always succeeds.
 */
package jap;

import jap.terms.Term;
import jap.terms.Terms;

class True_0 extends AbstractGoal {
    True_0() {
        super(Terms.newAtom("true"), 0);
    }

    public boolean call(Term[] args, ProofState q) {
        return true;
    }

}
