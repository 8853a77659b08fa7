/*
 * Implements compare/3. The sign of the engine comparator's result for the second and third
 * arguments selects an equals, less-than or greater-than atom, and that atom is unified with the
 * first argument on the trail.
 */
package jap;

import jap.terms.AtomTerm;
import jap.terms.Term;
import jap.terms.Terms;

/* package */ class Compare_3 extends Goal_3
{
    public Compare_3()
    {
        super("compare");
    }

    protected boolean doCall(Term t1, Term t2, Term t3,  ProofState q)
    {
        int s = PrologEngine.TERM_COMPARATOR.compare(t2, t3);

        AtomTerm order;
        if (s == 0) order = Terms.EQUALS;
        else if (s < 0) order = Terms.LESS_THAN;
        else order = Terms.GREATER_THAN;

        return t1.unify(order, q.bound);
    }
}
