package jap;

import jap.terms.Term;

/**
 * Superclass for goals with 0 arity.
 */
public abstract class Goal_0 extends AbstractGoal {

    /**
     * Arity is fixed at 0.
     */
    protected Goal_0(String symbol) {
        super(symbol, 0);
    }

    /**
     * Attempts to execute this goal.
     * @param q the proof state of th prolog engine.
     * @return <code>true</code> if successful,
     *         <code>false</code> otherwise.
     */
    @Override
    boolean call(Term[] args, ProofState q) {
        // args is ignored and nothing is dereferenced. Unlike Goal_1 to Goal_3, q.bound is not
        // reset here when doCall fails.
        return doCall(q);
    }

    /**
     * Performs the actual execution of the goal.
     * @param q the proof state of the prolog engine.
     * @return <code>true</code> if successful,
     *         <code>false</code> otherwise.
     */
    protected abstract boolean doCall(ProofState q);
}
