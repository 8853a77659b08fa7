/*
 * Implements random/1: unifies the argument with a fresh float in [0, 1) from Math.random.
 */
package jap;

import jap.terms.Term;
import jap.terms.Terms;

class Random_1 extends Goal_1
{
	Random_1() { super("random"); }

	protected boolean doCall(Term arg, ProofState q)  
	{
		return q.unify(arg, Terms.getTermFactory().newFloat(Math.random()));
		}
	}
