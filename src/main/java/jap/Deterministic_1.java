/*
 * Implements deterministic/1: unifies the argument with the true atom when the proof state reports
 * it is deterministic, and with the false atom otherwise.
 */
package jap;

import jap.terms.Term;
import jap.terms.Terms;

/* package */ class Deterministic_1 extends Goal_1
{
    /* package */ Deterministic_1()
    {
        super("deterministic");
    }

    protected boolean doCall(Term arg, ProofState q)
    {
        Term bool;
        if (q.isDeterministic()) bool = Terms.TRUE;
        else bool = Terms.FALSE;
        return arg.unify(bool, q.bound);
    }

}
