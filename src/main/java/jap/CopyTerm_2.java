/*
 * Implements copy_term/2: a copy of the first argument made by Terms.copy is unified with the
 * second argument.
 */
package jap;

import jap.terms.Term;
import jap.terms.Terms;

/* package */ class CopyTerm_2 extends Goal_2
{
    /* package */ CopyTerm_2()
    {
        super("copy_term");
    }

    protected boolean doCall(Term t1, Term t2, ProofState q)
    {
        Term t = Terms.copy(t1);
        return q.unify(t2, t);
    }
}
