package jap;

import jap.terms.Term;
import jap.terms.VarTerm;

/**
 * Performs the first clause being an element in a conditional,
 * succeeding <code>(c1 -> c2)</code>, if <code>c1</code> can be true.
 *
 * This is a special form of an if-then-else where only the first item
 * of the conditional is a clause and the second is &rarr;; such a
 * construct is evaluated in the context of the current proof section
 * and is called isolated call.
 *
 * The cut operator is removed, that is if the first element of the
 * conditional contains a cut it does not affect clauses outside the
 * once-only call.
 */
class IfThenStandaloneGoal extends AndOrGoal {

    IfThenStandaloneGoal() {
        this(2);
    }

    IfThenStandaloneGoal(int arity) {
        super("->", arity);
    }

    IfThenStandaloneGoal(Functor f) {
        super(f);
    }

    @Override
    public boolean call(Term[] args, ProofState q) {
        // Unlike IfThenGoal, this opens its own frame, which the pushed RET closes before c2 runs.
        q.beginProc();
        // Goals are pushed in reverse, so they run in the order c1, CUT, RET, c2.
        q.codeStack.push(c2);
        q.codeStack.push(Code.RET);
        q.codeStack.push(Code.CUT);
        q.codeStack.push(c1);
        return true;
    }

    /**
     * For meta-calls, we always need a copy of the clauses involved.
     * And an IfThenStandaloneGoal always involves in the metacall that
     * created it a copy that is not shared with anything else.
     * Therefore we do not need to copy the clauses again (c1 and c2).
     */
    @Override
    AndOrGoal copy(VarTerm[] vars) {
        // The new goal shares c1 and c2 with this one, as the comment above explains.
        return copyTo(new IfThenStandaloneGoal(functor()), vars);
    }
}
