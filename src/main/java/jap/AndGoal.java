/*
 * Conjunction goal ','. Calling it pushes c2 and then c1 onto the code stack, so c1 is popped and
 * run before c2.
 */
package jap;

import jap.terms.Term;
import jap.terms.VarTerm;

class AndGoal extends AndOrGoal {
    AndGoal() {
        this(2);
    }

    AndGoal(int arity) {
        super(",", arity);
    }

    AndGoal(Functor f) {
        super(f);
    }

    @Override
    public boolean call(Term[] args, ProofState q) {
        q.codeStack.push(c2);
        q.codeStack.push(c1);
        return true;
    }

    @Override
    AndOrGoal copy(VarTerm[] vars) {
        return copyTo(new AndGoal(functor()), vars);
    }
}
