/*
 * Declares the predicate given by the argument dynamic. The goal succeeds exactly when the
 * engine's setClauseDynamic returns true.
 */
package jap;

import jap.terms.Term;

/** Declare predicate dynamic. */
final class DynamicDecl_1 extends Goal_1
{
    public DynamicDecl_1()
    {
        super("$dynamic_decl");
    }

    @Override protected boolean doCall(Term t1, ProofState q)
    {
        return q.pl.setClauseDynamic(t1);
    }

}
