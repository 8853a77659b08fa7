/*
 * Implements is/2 by evaluating the right-hand argument to a Java int and then comparing it with,
 * or binding it to, the left-hand argument.
 */
package jap;

import jap.terms.IntTerm;
import jap.terms.Term;
import jap.terms.Terms;
import jap.terms.VarTerm;

class IsGoal extends AbstractGoal
{
    IsGoal()
    {
        super(Terms.newAtom("is"), 2);
    }
    
    /**
     * Reduces a term recursively: an integer evaluates to itself, and a two-argument compound
     * whose functor is the single character +, - or * combines its evaluated arguments; e.g. +(2,
     * *(3,4)) gives 14. Every other shape, such as unary minus or another functor, ends at the
     * exception; results wrap on int overflow.
     */
    private static int eval(Term expr)
    {
        expr = expr.deref();
        
        if (expr.isInt()) return expr.ival();
        
        if (!expr.isCompound()) { /*do nothing*/ } else
        if (expr.arity() != 2) { /*do nothing*/ } else
        {
            String f = expr.functor().sval();
            if (f.length() == 1) {
                switch (f.charAt(0)) {
                    case '+': return eval(expr.arg(0)) + eval(expr.arg(1));
                    case '-': return eval(expr.arg(0)) - eval(expr.arg(1));
                    case '*': return eval(expr.arg(0)) * eval(expr.arg(1));
                }
            }
        }
        
        throw new RuntimeException("Bad expression: " + expr);
    }
    
    @Override
    public boolean call(Term[] args, ProofState q)
    {
        // Evaluated first, so a bad expression throws even when the left side could never match.
        int result = eval(args[1]);
        
        Term term = args[0];
        // A bound variable is compared with its dereferenced value; an unbound one gets a new
        // IntTerm and is pushed on q.bound, the same list that unify is given elsewhere.
        if (term.type == Term.TT_VAR) {
            if (term.isBound()) {
                if (term.deref().ival() == result) {
                    return true;
                } else {
                    return false;
                }
            } else {
                term.bind(new IntTerm(result));
                q.bound.push((VarTerm)term);
                return true;
            }
        } else if (term.isInt()) {
            if (term.ival() == result) {
                return true;
            } else {
                return false;
            }
        } else {
            throw new RuntimeException("Var or Int expected as first arg to is/2");
        }
    }
}
