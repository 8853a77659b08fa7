/*
 * Asks the engine to list predicates with an empty string as the argument and always succeeds.
 */
package jap;

class ListPredicates_0 extends Goal_0
{
    ListPredicates_0()
    {
        super("$list_predicates");
    }

    @Override
    protected boolean doCall(ProofState q)
    {
        q.pl.listPredicates("");
        return true;
    }
}
