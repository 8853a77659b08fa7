/*
 * Implements catch(Goal, Catcher, Recovery) on the proof state's stacks. doCall leaves a choice
 * point, opens a procedure, pushes the compiled goal with an END_CATCH marker beneath it and marks
 * this catcher active in catcherState. When backtracking reaches that choice point, redo pops it
 * together with the matching catcherState entry. If the catcher was active and a pending exception
 * unifies with Catcher, the exception is cleared and Recovery runs instead; otherwise the call
 * fails.
 */
package jap;

import jap.terms.Term;
import jap.terms.Terms;

import java.util.List;

/**
 * catch/3
 */
final class CatchGoal extends Goal_3 {

    public CatchGoal() {
        super("catch");
    }

    @Override
    protected boolean doCall(Term goal, Term ex, Term recoverGoal, ProofState q) {
        q.addChoicePoint();
        q.beginProc();
        Code code = Code.compile(goal, q.pl);
        // END_CATCH is pushed first so it runs after the goal's code.
        q.codeStack.push(Code.END_CATCH);
        q.codeStack.push(code);
        // Must stay paired with the choice point above, because redo pops one of each.
        q.catcherState.push(true); // this catcher is now active        
        return true;
    }

    @Override
    public boolean redo(Term[] args, ProofState q) {
        q.choicePointStack.pop();
        boolean isThisCatcherActive = q.catcherState.pop(); // was this catcher active
        if (isThisCatcherActive) {
            if (q.uncaughtException()) {
                Term exception = q.getException();

                Term catcher = args[1].deref();
                // Collected before unifying so that a failed unification can undo partial bindings
                // by unbinding these variables.
                List<Term> freeVarsInException = Terms.getFreeVars(exception);
                if (q.unify(catcher, exception)) {
                    q.clearException();
                    Term recoverGoal = args[2].deref();
                    q.beginProc();
                    // RET under the recovery code ends the procedure opened by beginProc just
                    // above.
                    q.codeStack.push(Code.RET);
                    q.codeStack.push(Code.compile(recoverGoal, q.pl));
                    return true;
                } else {
                    for (Term var : freeVarsInException) {
                        var.unbind();
                    }
                }
            }
        }
        return false;
    }
}
