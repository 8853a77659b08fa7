/*
 * Implements $reset_metavars/0: walks every goal in the engine's database and resets the
 * meta-variables found in clause heads, bodies and stored sub-call arguments, then requests
 * garbage collection. resetGoal recurses into the goals referenced by clause sub-calls and by
 * and/or goals, sharing one processed set across the whole walk.
 */
package jap;

import jap.terms.MetaVarCollectingVisitor;
import jap.terms.MetaVarTerm;
import jap.terms.Term;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class ResetMetavars_0 extends Goal_0
{
	public ResetMetavars_0()
	{
		super("$reset_metavars");
	}

	protected boolean doCall(ProofState q)  
	{
		Set<Object> processed = new HashSet<Object>();
		for (Map.Entry<Term, Goal> entry : q.pl._db.entrySet())
		{
			Goal goal = entry.getValue();
			resetGoal(goal, processed);
		}
		
		System.gc();
		return true;
	}

	private void resetGoal(Goal goal, Set<Object> processed)
	{
		// The processed set stops a goal reached through several clauses, or through mutual
		// recursion between predicates, from being reset twice or recursing forever.
		if (!processed.add(goal)) return;
		if (goal instanceof StaticClauseGoal)
		{
			StaticClauseGoal scg = (StaticClauseGoal)goal;
			for (StaticClauseGoal.ClauseList cl = scg._clauses; cl != null; cl = cl.next)
			{
				StaticClauseGoal.Clause c = cl.clause;
				resetMetas(c.head, c.body, c.args);
				if (c.c1 != null)
				{
					resetMetas(null, null, c.c1.args);
					resetGoal(c.c1.goal, processed);
				}
				if (c.c2 != null)
				{
					resetMetas(null, null, c.c2.args);
					resetGoal(c.c2.goal, processed);
				}
			}
		}
		else if (goal instanceof DynamicClauseGoal)
		{
			DynamicClauseGoal dcg = (DynamicClauseGoal)goal;
			for (DynamicClauseGoal.Clause c : dcg.getClauses())
			{
				resetMetas(c.head, c.body, c.args);
				if (c.c1 != null)
				{
					resetMetas(null, null, c.c1.args);
					resetGoal(c.c1.goal, processed);
				}
				if (c.c2 != null)
				{
					resetMetas(null, null, c.c2.args);
					resetGoal(c.c2.goal, processed);
				}
			}
		}
		else if (goal instanceof AndOrGoal)
		{
			AndOrGoal aog = (AndOrGoal)goal;
			resetGoal(aog.c1.goal, processed);
			resetGoal(aog.c2.goal, processed);
		}
	}

	private void resetMetas(Term head, Term body, Term[] args)
	{
		MetaVarCollectingVisitor v = new MetaVarCollectingVisitor();
		if (head != null) head.accept(v);
		if (body != null) body.accept(v);
		if (args != null)
		for (Term arg : args) arg.accept(v);
		for (MetaVarTerm t : v.vars)
		{
			// The dereferenced target is reset first, while the meta-variable still leads to it,
			// then the meta-variable itself.
			t.deref().reset();
			t.reset();
		}
	}
}
