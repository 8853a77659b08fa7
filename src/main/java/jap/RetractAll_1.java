/*
 * Implements retractall/1 by delegating to the engine's retractAll, succeeding once that returns.
 */
package jap;

import jap.terms.Term;

class RetractAll_1 extends Goal_1
{
	// ========== constructors ==========

	RetractAll_1() { super("retractall"); }

	// ========== methods ==========

	protected boolean doCall(Term arg, ProofState q)  
	{
		q.pl.retractAll(arg);
		return true;
	}
	}
