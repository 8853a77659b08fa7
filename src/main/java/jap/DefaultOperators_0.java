/*
 * Goal with no arguments that calls restoreDefaults on the engine's operator table and always
 * succeeds.
 */
package jap;

import jap.terms.Term;
import jap.terms.Terms;

/** restore default operators on request */
/* package */ class DefaultOperators_0 extends AbstractGoal
{
    /* package */ DefaultOperators_0()
    {
        super(Terms.newAtom("$default_operators"), 0);
    }

    public boolean call(Term[] args, ProofState q)
    {
        q.pl._ops.restoreDefaults();
        return true;
    }
}
