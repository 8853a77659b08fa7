/*
 * The =/2 builtin, unifying its two arguments against the proof state's bound.
 */
package jap;

import jap.terms.Term;

class Unify_2 extends Goal_2 {

	Unify_2() {
		super("=");

	}

	protected boolean doCall(Term t1, Term t2, ProofState q) {
		return t1.unify(t2, q.bound);
	}

}
