/*
 * Implements read/1: parses one term from the engine's input and unifies it with the argument.
 */
package jap;

import jap.terms.Term;

class Read_1 extends Goal_1
{
	// ========== constructors ==========

	Read_1() { super("read"); }

	// ========== methods ==========

	protected boolean doCall(Term t1, ProofState q)  
	{
		Term t = q.pl.readSingleTerm(q.pl.in);
		return q.unify(t1, t);
		}
	}
