/*
 * A list argument such as [foo, 2] passes its first element as a string and its second as an int
 * to listPredicates. Any other term passes only its string value. Always succeeds.
 */
package jap;

import jap.terms.Term;

class ListPredicates_1 extends Goal_1
{
    ListPredicates_1()
    {
        super("$list_predicates");
    }

    @Override
    protected boolean doCall(Term t1, ProofState q)
    {
        if (t1.isList()) {
            q.pl.listPredicates(t1.arg(0).sval(), t1.arg(1).arg(0).ival());
        } else {
            q.pl.listPredicates(t1.sval());
        }
        return true;
    }
}
