/*
 * Implements read_line/1: reads one line from the engine's input and unifies the argument with it
 * as a list, or with the end-of-file term once input is exhausted.
 */
package jap;

import jap.terms.Term;
import jap.terms.Terms;

class ReadLine_1 extends Goal_1
{
	// ========== constructors ==========

	ReadLine_1() { super("read_line"); }

	// ========== methods ==========

	protected boolean doCall(Term t1, ProofState q)  
	{
		String line;
		try {
			line = q.pl.in.readLine();
			}
		catch (Exception ex) { throw new RuntimeException(ex); }

		Term t;
		if (line == null) t = Terms.END_OF_FILE;
		else t = Terms.getTermFactory().newList(line);

		return q.unify(t1, t);
		}
	}
