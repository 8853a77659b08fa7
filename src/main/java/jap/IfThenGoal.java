package jap;

import jap.terms.Term;
import jap.terms.VarTerm;

/**
 * Runs the first clause being an element in a conditional and following
 * the &rarr; operator and calls the second element in the conditional
 * iff the first succeeds.
 *
 * The cut operator is removed, that is if the first element of the
 * conditional contains a cut it does not affect the clause in which
 * the conditional appears (except of course when the conditional itself
 * is e.g. a single clause body).
 */
class IfThenGoal extends AndOrGoal {

    IfThenGoal() {
        this(2);
    }

    IfThenGoal(int arity) {
        super("->", arity);
    }

    IfThenGoal(Functor f) {
        super(f);
    }

    @Override
    public boolean call(Term[] args, ProofState q) {
        // Goals are pushed in reverse, so they run in the order c1, CUT, RET, c2.
        q.codeStack.push(c2);
        q.codeStack.push(Code.RET);
        q.codeStack.push(Code.CUT);
        // This goal opens no frame of its own, so the RET pushed above closes a frame opened
        // elsewhere.
        q.codeStack.push(c1);
        return true;
    }

    /**
     * For meta-calls, we always need a copy of the clauses involved.
     * And an IfThenGoal always involves in the metacall that
     * created it a copy that is not shared with anything else.
     * Therefore we do not need to copy the clauses again (c1 and c2).
     */
    @Override
    AndOrGoal copy(VarTerm[] vars) {
        // The new goal shares c1 and c2 with this one.
        return copyTo(new IfThenGoal(functor()), vars);
    }
}
