/*
 * Base for built-in goals that keeps each goal's name and arity in a Functor and handles retries.
 * redo first checks the proof state for an uncaught exception; if one is pending, it removes the
 * current choice point and fails. Otherwise it defers to doRedo, whose default throws
 * UnsupportedOperationException naming the functor, so only goals that override doRedo can be
 * retried. functor, arity and toString all report the stored Functor.
 */
package jap;

import jap.terms.AtomTerm;
import jap.terms.Term;

abstract class AbstractGoal extends Goal {
    private Functor _functor;

    AbstractGoal(String symbol, int arity) {
        this(new Functor(symbol, arity));
    }

    AbstractGoal(AtomTerm symbol, int arity) {
        this(new Functor(symbol, arity));
    }

    AbstractGoal(Functor f) {
        _functor = f;
    }

    AbstractGoal(String symbol, int arity, Goal next) {
        _functor = new Functor(symbol, arity);
    }

    AbstractGoal(AtomTerm symbol, int arity, Goal next) {
        _functor = new Functor(symbol, arity);
    }

    AbstractGoal(Functor f, Goal next) {
        _functor = f;
    }

    @Override
    boolean redo(Term[] args, ProofState q) {
        if (q.uncaughtException()) {
            q.removeChoicePoint();
            return false;
        }
        return doRedo(args, q);
    }

    protected boolean doRedo(Term[] args, ProofState q) {
        String s = _functor.toString();
        throw new UnsupportedOperationException(s);
    }

    @Override
    public Functor functor() {
        return _functor;
    }

    public int arity() {
        return _functor.arity();
    }

    @Override
    public String toString() {
        return _functor.toString();
    }
}
