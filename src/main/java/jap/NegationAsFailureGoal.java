/*
 * Implements \+ by opening a procedure, adding a choice point, opening a second procedure and
 * pushing the compiled goal above RET, CUT and FAIL. Because the code stack runs the last push
 * first, the goal runs before RET, CUT and FAIL in that order. When backtracking reaches the
 * choice point, redo pops it, closes the procedure and succeeds unless an exception is pending.
 */
package jap;

import jap.terms.Term;

class NegationAsFailureGoal extends AbstractGoal
{
    NegationAsFailureGoal()
    {
        super("\\+", 1);
    }

    @Override
    public boolean call(Term[] args, ProofState q)
    {
        q.beginProc();
        q.addChoicePoint();
        q.beginProc();
        Code code = Code.compile(args[0].deref(), q.pl);
        q.codeStack.push(Code.FAIL);
        q.codeStack.push(Code.CUT);
        q.codeStack.push(Code.RET);
        q.codeStack.push(code);
        
        return true;
    }
    
    @Override
    public boolean redo(Term[] args, ProofState q)
    {
        q.choicePointStack.pop();
        q.endProc();
        return q.exception == null;
    }
}
