/*
 * Implements nonvar/1, succeeding when isVar reports that the argument is not a variable.
 */
package jap;

import jap.terms.Term;

final class NonVar_0 extends Goal_1
{
    NonVar_0() { super("nonvar"); }
    
    @Override
    protected boolean doCall(Term ex, ProofState q)
    {
        return !ex.isVar();
    }
}
