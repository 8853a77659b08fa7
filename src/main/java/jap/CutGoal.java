/*
 * Goal ! with no arguments: calls the proof state's cut and always succeeds.
 */
package jap;

import jap.terms.Term;
import jap.terms.Terms;

class CutGoal extends AbstractGoal
{
    CutGoal()
    {
        super(Terms.newAtom("!"), 0);
    }

    public boolean call(Term[] args, ProofState q)
    {
        q.cut();
        return true;
    }
}
