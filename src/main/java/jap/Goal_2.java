package jap;

import jap.terms.Term;

public abstract class Goal_2 extends GoalBase {

    protected Goal_2(String symbol) {
        super(symbol, 2);
    }
    
    /**
     * Attempts to execute this goal.
     * @param q the proof state of th prolog engine.
     * @return <code>true</code> if successful,
     *         <code>false</code> otherwise.
     */
    @Override
    boolean call(Term[] args, ProofState q) {

        // Both arguments are dereferenced so doCall sees bound values, not variable chains.
        Term arg0 = args[0].deref();
        Term arg1 = args[1].deref();
        // This records how many bindings exist before doCall runs.
        int boundSize = q.bound.size();

        if (doCall(arg0, arg1, q))
            return true;

        // task failed, restore
        q.bound.reset(boundSize);
        // q.bound was reset to the recorded size just above, so any binding made by a failed
        // doCall, for example on t1 before t2 failed, is undone.
        return false;
    }

    /**
     * Performs the actual execution of the goal.
     * @param q the proof state of the prolog engine.
     * @return <code>true</code> if successful,
     *         <code>false</code> otherwise.
     */
    protected abstract boolean doCall(Term t1, Term t2, ProofState q);
}
