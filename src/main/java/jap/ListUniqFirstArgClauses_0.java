/*
 * Prints to the engine's error stream the functor of each StaticClauseGoal in the database whose
 * isUniqFirstArg is true, then a count line, and always succeeds. Database entries of other goal
 * types are neither printed nor counted, mirroring ListNonUniqFirstArgClauses_0.
 */
package jap;

import jap.terms.Term;

import java.util.Map;

class ListUniqFirstArgClauses_0 extends Goal_0
{
    ListUniqFirstArgClauses_0()
    {
        super("$list_unique_first_arg_clauses");
    }

    @Override
    public boolean doCall(ProofState q)
    {
        int n = 0;
        for (Map.Entry<Term, Goal> entry: q.pl._db.entrySet()) {
            Goal goal = entry.getValue();
            if (goal instanceof StaticClauseGoal) {
                StaticClauseGoal scg = (StaticClauseGoal)goal;
                if (!scg.isUniqFirstArg()) {
                    continue;
                }
                q.pl.err.println(scg.functor());
                n++;
            }
        }
        q.pl.err.println("-- " + n + " results");
        return true;
    }

}
