package jap;

import jap.terms.Term;
import jap.terms.VarTerm;

/**
 * The ; predicate.
 */
class OrGoal extends AndOrGoal {

	OrGoal() {
		this(2);
	}

	OrGoal(int arity) {
		super(";", arity);
	}

	OrGoal(Functor f) {
		super(f);
	}

	@Override
	public boolean call(final Term[] args, ProofState q) {
		// The choice point makes backtracking re-enter redo, which runs the right branch; the left
		// branch c1 runs first.
		q.addChoicePoint();
		q.codeStack.push(c1);
		return true;
	}

	@Override
	public boolean redo(Term[] args, ProofState q) {
		// This goal's choice point is dropped because the right branch is its last alternative.
		q.choicePointStack.pop();

		// when the this-item was re-enterd because of 'throw',
		// do not call the alternative clause

		if (q.exception == null) {
			q.codeStack.push(c2);
			return true;
		} else {
			return false;
		}
	}

	@Override
	AndOrGoal copy(VarTerm[] vars) {
		return copyTo(new OrGoal(functor()), vars);
	}

}
