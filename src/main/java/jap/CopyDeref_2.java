/*
 * Implements copy_deref/2 by unifying the second argument with the first argument's copyDeref
 * result.
 */
package jap;

import jap.terms.Term;

/* package */ class CopyDeref_2 extends Goal_2
{
    /* package */ CopyDeref_2()
    {
        super("copy_deref");
    }

    protected boolean doCall(Term t1, Term t2, ProofState q)
    {
        return q.unify(t2, t1.copyDeref());
    }
}
