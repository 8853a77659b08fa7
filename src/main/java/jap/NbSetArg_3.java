/*
 * Writes arg into the 1-based position pos of the compound term in place via setArg, so pos 2 sets
 * index 1, then unifies arg with what is now stored there. A position below 1 or above the arity
 * fails without changing the term.
 */
package jap;

import jap.terms.CompoundTerm;
import jap.terms.Term;

final class NbSetArg_3 extends Goal_3
{
    NbSetArg_3()
    {
        super("nb_setarg");
    }

    @Override
    protected boolean doCall(Term pos, Term term, Term arg, ProofState q)
    {
        int i = pos.ival();
        if (i < 1 || i > term.arity()) {
            return false;
        } else {
            ((CompoundTerm)term).setArg(i-1, arg);
            return q.unify(arg, term.arg(i-1));
        }
    }
}
