package jap;

import jap.terms.Term;

/**
 * Superclass for goals of arbitrary arity.
 */
abstract class Goal_N extends GoalBase {

    protected Goal_N(String symbol, int arity) {
        super(symbol, arity);
    }

    @Override
    boolean call(Term[] args, ProofState q) {
        // The dereferenced terms overwrite the entries of the caller's args array in place.
        for (int i = 0; i < args.length; i++) {
            args[i] = args[i].deref();
        }
        // This records how many bindings exist before doCall runs.
        int boundSize = q.bound.size();

        if (doCall(args, q))
            return true;

        // task failed, restore
        q.bound.reset(boundSize);
        // q.bound was reset to the recorded size just above, so a failed doCall keeps none of its
        // bindings.
        return false;
    }

    /**
     * Performs the actual execution of the goal.
     * @param q the proof state of the prolog engine.
     * @return <code>true</code> if successful,
     *         <code>false</code> otherwise.
     */
    protected abstract boolean doCall(Term[] args, ProofState q);
}
