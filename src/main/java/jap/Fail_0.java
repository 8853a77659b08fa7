/*
 * Goal fail with no arguments: call always returns false.
 */
package jap;

import jap.terms.Term;
import jap.terms.Terms;

class Fail_0 extends AbstractGoal
{
    Fail_0()
    {
        super(Terms.newAtom("fail"), 0);
    }

    public boolean call(Term[] args, ProofState q)
    {
        return false;
    }
}
