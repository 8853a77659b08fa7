/*
 * Compiled form of is/2. A prebuilt expression evaluates the right side, then the left side is
 * bound to the result or compared with it.
 */
package jap;

import jap.terms.FloatTerm;
import jap.terms.Term;
import jap.terms.Terms;
import jap.terms.VarTerm;

class CompiledIsGoal extends IsGoal
{
    AritExpr _expr;

    CompiledIsGoal(AritExpr expr)
    {
        _expr = expr;
    }

    public boolean call(Term[] args, ProofState q)
    {
        double result;
        try
        {
            result = _expr.eval(args[1]);
        }
        catch (Exceptions.NonNumericTerm ex)
        {
            // A non-numeric operand that is still an unbound variable reports instantiation_error;
            // any other operand reports type_error. Either way the goal fails.
            if (ex.getTerm().deref().isVar())
            {
                q.setException(Terms.getTermFactory().newAtom("instantiation_error"));
            }
            else
            {
                q.setException(Terms.getTermFactory().newAtom("type_error"));
            }
            return false;
        }
        Term term = args[0].deref();
        if (term.type == Term.TT_VAR) // unbound variable
        {
            // Whole results become integers: 6/2 gives 3.0, which equals (int)3.0, so the variable
            // is bound to int 3. A result of 3.5 stays a FloatTerm, and so does 1e10, whose cast
            // saturates to Integer.MAX_VALUE and compares unequal.
            int resultAsInt = (int)result;
            term.bind(result == resultAsInt ? Terms.getTermFactory().newInt(resultAsInt) : new FloatTerm(result));
            q.bound.push((VarTerm)term);
            return true;
        }
        else if (term.isNumber())
        {
            return term.fval() == result;
        }
        else
        {
            throw new RuntimeException("Var or Number expected as first arg to is/2");
        }
    }

    public String toString()
    {
        return "is-c[" + _expr + "]";
    }

}
