package jap;

import jap.terms.Term;

import java.util.Map;

/**
 * Checks all clauses of static preds. If the number of
 * old copies linked to a clause matches its copy counter,
 * the old copies are dropped so that GC can reclaim them.
 */
class ClauseGc_0 extends Goal_0 {

    public ClauseGc_0() {
        super("clause_gc");
    }

    /**
     * Walks every static predicate in the database. A clause's old copies are dropped only when
     * the copies linked to it number exactly numOldCopies. For example, 3 linked copies with
     * numOldCopies 3 frees 3, and numCreatedCopies is reset with them.
     */
    @Override
    protected boolean doCall(ProofState q) {
        int numFreed = 0;
        long start = System.currentTimeMillis();
        for (Map.Entry<Term, Goal> entry : q.pl._db.entrySet()) {
            Goal goal = entry.getValue();
            if (goal instanceof StaticClauseGoal) {
                StaticClauseGoal scg = (StaticClauseGoal) goal;
                boolean printedPred = false;
                int i = 1;
                for (StaticClauseGoal.ClauseList cl = scg._clauses; cl != null; cl = cl.next) {
                    StaticClauseGoal.Clause c = cl.clause;
                    // count the old copies of this clause
                    int n = 0;
                    for (StaticClauseGoal.Clause.Copy cp = c._oldCopy; cp != null; cp = cp.next) {
                        n++;
                    }
                    if (n == c.numOldCopies) {
                        c._oldCopy = null;
                        c.numOldCopies = 0;
                        c.numCreatedCopies = 0;
                        numFreed += n;
                    }
                }
            }
        }
        // Only a request to the JVM. The reported time includes it.
        System.gc();
        if (q.pl._isVerbose) {
            long time = System.currentTimeMillis() - start;
            if (q.pl._isVerbose) {
                q.pl.err.println("-- clause gc: " + numFreed + " clause copies freed [" + time + " msec]");
            }
        }
        return true;
    }
}
