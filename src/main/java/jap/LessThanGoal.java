/*
 * Implements </2 by reading both dereferenced arguments with ival and succeeding when the first is
 * strictly smaller; no arithmetic expression is evaluated.
 */
package jap;

import jap.terms.Term;
import jap.terms.Terms;

class LessThanGoal extends AbstractGoal
{
    LessThanGoal()
    {
        super(Terms.newAtom("<"), 2);
    }

    @Override
    public boolean call(Term[] args, ProofState q) {
        int n1 = args[0].deref().ival();
        int n2 = args[1].deref().ival();
        return n1 < n2;
    }
}
