package jap;

import jap.terms.Term;
import jap.terms.Terms;

/**
 * Implements builtin prolog predicate 'throw/1', not much related to
 * Java-Exceptions here... <b>throw(X)</b> sets the exception in the proof
 * state, and returns false.
 */
final class ThrowGoal extends Goal_1 {

    /**
     * Creates a new ThrowGoal object.
     */
    public ThrowGoal() {
        super("throw");
    }

    /**
     * Sets the exception of the proof state to a copy of the
     * argument and returns false.
     */
    protected boolean doCall(Term ex, ProofState q) {
        // Stored as a full copy, with fresh variables, so the exception keeps its current bindings
        // independently of the argument's variables.
        q.setException(Terms.copy(ex));
        return false;
    }

}
