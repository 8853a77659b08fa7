package jap;

import jap.terms.Term;

class Retract_1 extends Goal_1
{
	// ========== constructors ==========

	public Retract_1()
	{
		super("retract");
	}

	// ========== methods ==========

	protected boolean doCall(Term arg, ProofState q)  
	{
		// hand work over to retract
		q.addChoicePoint();
		// remember the last clause id at this point so that on redo only clauses
		// existing at the time of the first call are candidates for retraction
		long uptoId = DynamicClauseGoal.clauseCounter.getLast();
		q.choicePointStack.peek().obj = uptoId;
		int retVal = q.pl.retract(arg, q.bound, uptoId);
		if (retVal != 1)
			q.removeChoicePoint(); // if deterministic or fail then remove choice point
		return retVal != -1;
	}

	protected boolean doRedo(Term[] args, ProofState q)  
	{
		long uptoId = (Long)q.choicePointStack.peek().obj;
		int retVal = q.pl.retract(args[0].deref(), q.bound, uptoId);
		if (retVal != 1)
			q.removeChoicePoint(); // if deterministic or fail then remove choice point
		return retVal != -1;
	}
}
