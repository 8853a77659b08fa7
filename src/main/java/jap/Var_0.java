/*
 * The var/1 type check: succeeds only when the argument is a variable.
 */
package jap;

import jap.terms.Term;

final class Var_0 extends Goal_1 {

	Var_0() {
		super("var");
	}

	protected boolean doCall(Term ex, ProofState q) {
		return ex.isVar();
	}
}
