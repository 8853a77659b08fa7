package jap;

import jap.terms.Term;

public abstract class Goal_3 extends GoalBase {

    protected Goal_3(String symbol) {
        super(symbol, 3);
    }
    
    /**
     * Attempts to execute this goal.
     * @param q the proof state of th prolog engine.
     * @return <code>true</code> if successful,
     *         <code>false</code> otherwise.
     */
    @Override
    boolean call(Term[] args, ProofState q) {

        // All three arguments are dereferenced so doCall sees bound values, not variable chains.
        Term arg0 = args[0].deref();
        Term arg1 = args[1].deref();
        Term arg2 = args[2].deref();
        // This records how many bindings exist before doCall runs.
        int boundSize = q.bound.size();

        if (doCall(arg0, arg1, arg2, q))
            return true;

        // task failed, restore
        q.bound.reset(boundSize);
        // q.bound was reset to the recorded size just above, so a failed doCall keeps none of its
        // bindings. Subclasses can return false without cleaning up.
        return false;
    }

    /**
     * Performs the actual execution of the goal.
     * @param q the proof state of the prolog engine.
     * @return <code>true</code> if successful,
     *         <code>false</code> otherwise.
     */
    protected abstract boolean doCall(Term t1, Term t2, Term t3, ProofState q);
}
