/*
 * Records which arguments of a dynamic predicate are goals: t1 names the predicate by its functor
 * and arity, and t2 lists 1-based argument positions that are stored 0-based. When lookup fails, a
 * new dynamic goal is created and registered first. Positions can be set only once per predicate.
 */
package jap;

import jap.terms.Term;
import jap.terms.Terms;

import java.util.LinkedList;
import java.util.List;

/**
 * The $pred_goal_args/2 predicate.
 */
class PredGoalArgs_2 extends Goal_2 {

	PredGoalArgs_2() {
		super("$pred_goal_args");
	}

	@Override
	protected boolean doCall(Term t1, Term t2, ProofState q) {
		if (!t1.isCompound())
			throw new RuntimeException("compound expected as arg1, got: " + t1);
		if (!t2.isList())
			throw new RuntimeException("list expected as arg2, got: " + t2);
		Goal g;
		try {
			// Any exception from the lookup is taken as "not found".
			g = q.pl.lookupGoal(t1);
		} catch (Exception ex) { // Not found
			// Make it a dynamic goal.
			g = new DynamicClauseGoal(t1);
			q.pl._addGoal(g);
		}

		if (!(g instanceof DynamicClauseGoal))
			throw new RuntimeException("t1 is not a dynamic goal");
		
		DynamicClauseGoal dc = (DynamicClauseGoal) g;

		// A second call for the same predicate is rejected instead of overwriting.
		if (dc._goalArgPositions != null)
			throw new RuntimeException("the goal arg positions of " + t1 + " are already set");

		List<Term> ls = new LinkedList<Term>();
		Terms.addListElementsToCollection(t2, ls);

		if (ls.size() > t1.arity())
			throw new RuntimeException("no more than " + t1.arity() + " elements expected in arg2, got: " + ls.size());

		// For arity 3 and the list [1,3], this array becomes {0,2}; 0 or 4 would be rejected.
		int[] a = new int[ls.size()];
		int i =0;
		for (Term t : ls) {
			int pos = t.ival();
			if (pos <= 0 || pos > t1.arity())
				throw new RuntimeException("invalid arg index: " + pos);
			a[i++] = pos - 1;	
		}
		dc._goalArgPositions = a;
		return true ;
	}

}
