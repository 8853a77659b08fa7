package jap;

import jap.terms.Term;
import jap.terms.VarTerm;

/**
 * Applies the clause, which stand between -> and ;
 * if the clause between ( and -> succeed.
 * However when a cut is encountered during that first clause,
 * all redo alternative are cut including that of the then element.
 */
class IfThenElseGoal extends AndOrGoal {

    IfThenElseGoal() {
        this(2);
    }

    IfThenElseGoal(int arity) {
        super("->", arity);
    }

    IfThenElseGoal(Functor f) {
        super(f);
    }

    @Override
    public boolean call(Term[] args, ProofState q) {
        // This opens a procedure frame and a choice point, then runs c1.
        q.beginProc();
        q.addChoicePoint();
        q.codeStack.push(c1);
        return true;
    }

    @Override
    public boolean redo(Term[] args, ProofState q) {
        // Reached by backtracking to the choice point pushed in call; that choice point and the
        // frame are removed first.
        q.choicePointStack.pop();
        q.endProc();
        // c2 runs only if no exception is pending. With one pending, the goal fails so the
        // exception keeps propagating.
        if (q.exception == null) {
            q.codeStack.push(c2);
            return true;
        }
        return false;
    }
    

    /**
     * For meta-calls, we always need a copy of the clauses involved.
     * And an IfThenElseGoal always involves in the metacall that
     * created it a copy that is not shared with anything else.
     * Therefore we do not need to copy the clauses again (c1 and c2).
     */
    @Override
    AndOrGoal copy(VarTerm[] vars) {
        // The new goal shares c1 and c2 with this one, as the comment above explains.
        return copyTo(new IfThenElseGoal(functor()), vars);
    }
}
