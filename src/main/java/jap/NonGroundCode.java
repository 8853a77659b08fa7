/*
 * A Code variant whose copy builds a new instance for the same goal, with its argument terms
 * rebuilt by Terms.copy against the given variable array.
 */
package jap;

import jap.terms.Term;
import jap.terms.Terms;
import jap.terms.VarTerm;

class NonGroundCode extends Code
{
    NonGroundCode(){}
    
    NonGroundCode(Goal g)
    {
        super(g);
    }
    
    NonGroundCode(Goal g, Term[] args)
    {
        super(g,args);
    }
    
    @Override
    Code copy(VarTerm[] vars)
    {
        NonGroundCode c = new NonGroundCode(goal);
        c.args = Terms.copy(args,vars);
        return c;
    }
}
