/*
 * Implements read_line/2: reads one line from the stream named by the first argument into the
 * second, giving end-of-file at the end and an existence error for unknown streams.
 */
package jap;

import jap.terms.Term;
import jap.terms.Terms;

class ReadLine_2 extends Goal_2
{
	public ReadLine_2()
	{
		super("read_line");
	}

	protected boolean doCall(Term t1, Term t2, ProofState q)  
	{
		String line;
		if (q.pl.getReader(t1) == null)
			return q.setException("existence_error(stream, _1)", t1);
		try {
			line = q.pl.getReader(t1).readLine();
			}
		catch (Exception ex) { throw new RuntimeException(ex); }

		Term t;
		if (line == null) t = Terms.END_OF_FILE;
		else t = Terms.getTermFactory().newList(line);

		return q.unify(t2, t);
		}
	}
