package jap;

import jap.terms.Term;

import java.io.Serializable;

/**
 * Runtime representation of a prolog goal.
 * The prolog code stack is a stack of goals.
 *
 */
abstract class Goal implements Serializable {

    /**
     * The method gets called when the goal gets called for the first time.
     * @param args the goal arguments.
     * @param q the proof state of the prolog engine.
     * @return <code>true</code> if the goal succeeded.
     */
    abstract boolean call(Term[] args, ProofState q);

    /**
     * The method gets called when the goal gets re-called for retry.
     * @param args the goal arguments.
     * @param q the proof state of the prolog engine.
     * @return <code>true</code> if the goal succeeded.
     */
    abstract boolean redo(Term[] args, ProofState q);

    /**
     * The internal goals in Goals throw UnsupportedOperationException here, so callers must not
     * ask them for a functor.
     */
    abstract Functor functor();
}
