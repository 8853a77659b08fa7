/*
 * Compiled form of >/2: each argument is evaluated by its own prebuilt expression and the double
 * results are compared. A NonNumericTerm from eval propagates.
 */
package jap;

import jap.terms.Term;

class CompiledGreaterThanGoal extends Goal_2
{
    private AritExpr _expr0;
    private AritExpr _expr1;

    CompiledGreaterThanGoal(AritExpr e0, AritExpr e1)
    {
        super(">");
        _expr0 = e0;
        _expr1 = e1;
    }

    protected boolean doCall(Term arg0, Term arg1, ProofState q)
    {
        return _expr0.eval(arg0) > _expr1.eval(arg1);
    }

}
