/*
 * Implements read/2: parses one term from the stream named by the first argument and unifies it
 * with the second.
 */
package jap;

import jap.terms.Term;

class Read_2 extends Goal_2
{
	// ========== constructors ==========

	Read_2() { super("read"); }

	// ========== methods ==========

	protected boolean doCall(Term t1, Term t2, ProofState q)  
	{
		if (q.pl.getReader(t1) == null)
			return q.setException("existence_error(stream, _1)", t1);
		Term t = q.pl.readSingleTerm(q.pl.getReader(t1));
		return q.unify(t2, t);
		}
	}
