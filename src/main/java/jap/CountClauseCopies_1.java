/*
 * Diagnostic goal that looks at every StaticClauseGoal in the engine database. It prints each
 * clause whose chain of old copies reaches a minimum length, then the count of printed clause
 * lines. A predicate's header is printed only before its first qualifying clause.
 */
package jap;

import jap.terms.Term;

import java.util.Map;

/* package */ class CountClauseCopies_1 extends Goal_1
{
    /* package */ CountClauseCopies_1()
    {
        super("$count_clause_copies");
    }

    protected boolean doCall(Term a1, ProofState q)
    {
        int minCount;
        try
        {
            // A non-integer argument, or any exception from ival, sets the minimum to 0, so every
            // clause is listed.
            minCount = a1.ival();
        }
        catch (Exception ex)
        {
            minCount = 0;
        }

        int numResults = 0;

        for (Map.Entry<Term,Goal> entry : q.pl._db.entrySet())
        {
            Goal goal = entry.getValue();
            if (goal instanceof StaticClauseGoal)
            {
                StaticClauseGoal scg = (StaticClauseGoal)goal;
                boolean printedPred = false;
                int i=1;
                for (StaticClauseGoal.ClauseList cl = scg._clauses; cl!= null; cl = cl.next)
                {
                    StaticClauseGoal.Clause c = cl.clause;
                    int n = 0;
                    for (StaticClauseGoal.Clause.Copy cp = c._oldCopy; cp != null; cp = cp.next) ++n;
                    if (n >= minCount)
                    {
                        if (!printedPred)
                        {
                            q.pl.out.println("% clauses for " + scg.functor());
                            printedPred = true;
                        }
                        // Prints the 1-based clause index, the chain length counted above and the
                        // clause's numOldCopies field. For example, with a minimum of 2, a third
                        // clause with 3 chained copies prints a line starting "[3] 3".
                        q.pl.out.printf("  [%d] %d (%d) copies%n", i, n, c.numOldCopies);
                        ++numResults;
                    }

                    i++;
                }
            }
        }

        q.pl.out.println("-- num results: " + numResults);
        return true;
    }
}
