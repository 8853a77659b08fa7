/*
 * Runs compiled code as negation as failure, under a choice point and a fresh procedure frame.
 */
package jap;

import jap.terms.Term;

class CompiledNegationAsFailureGoal extends NegationAsFailureGoal
{
    Code code;

    CompiledNegationAsFailureGoal(Code code)
    {
        this.code = code;
    }

    public boolean call(Term[] args, ProofState q)
    {
        q.beginProc();
        q.addChoicePoint();

        q.beginProc();
        // These are pushed in reverse, so the code runs first, then RET, CUT and FAIL. If the code
        // succeeds, that success is cut and turned into failure. If it fails, execution backtracks
        // to the choice point added first.
        q.codeStack.push(Code.FAIL);
        q.codeStack.push(Code.CUT);
        q.codeStack.push(Code.RET);
        q.codeStack.push(code);
        return true;
    }
}
