package jap;

import jap.terms.Term;

public abstract class Goal_1 extends GoalBase {

    protected Goal_1(String symbol) {
        super(symbol, 1);
    }
    
    /**
     * Attempts to execute this goal.
     * @param q the proof state of th prolog engine.
     * @return <code>true</code> if successful,
     *         <code>false</code> otherwise.
     */
    @Override
    boolean call(Term[] args, ProofState q) {

        // Dereferencing first means doCall sees the bound value, not a chain of variables.
        Term arg0 = args[0].deref();
        // This records how many bindings exist before doCall runs.
        int boundSize = q.bound.size();

        if (doCall(arg0, q))
            return true;

        // task failed, restore
        q.bound.reset(boundSize);
        // q.bound was reset to the recorded size just above, so a failed doCall leaves none of its
        // partial bindings behind.
        return false;
    }

    /**
     * Performs the actual execution of the goal.
     * @param q the proof state of the prolog engine.
     * @return <code>true</code> if successful,
     *         <code>false</code> otherwise.
     */
    protected abstract boolean doCall(Term t1, ProofState q);
}
