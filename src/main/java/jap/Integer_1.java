/*
 * Implements integer/1, succeeding only when isInt reports the argument as an integer term.
 */
package jap;

import jap.terms.Term;

final class Integer_1 extends Goal_1
{
    Integer_1()
    {
        super("integer");
    }

    @Override
    protected boolean doCall(Term t1, ProofState q)
    {
        return t1.isInt();
    }
}
