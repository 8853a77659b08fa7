/*
 * write_canonical/2 writes the second argument to the stream named by the first, quoting atoms and
 * without operators.
 */
package jap;

import jap.terms.Term;
import jap.terms.TermPrintingVisitor;

import java.io.PrintWriter;

class WriteCanonical_2 extends Goal_2 {
	WriteCanonical_2() {
		super("write_canonical");
	}

	protected boolean doCall(Term t1, Term t2, ProofState q) {
		PrintWriter w = q.pl.getWriter(t1);
		// an unknown stream raises existence_error, as in flush_output/1
		if (w == null)
			return q.setException("existence_error(stream, _1)", t1);
		TermPrintingVisitor v = new TermPrintingVisitor(w);
		v.setQuoteAtoms(true);
		t2.accept(v);
		// Flushed so each term reaches the stream before success.
		w.flush();
		return true;
	}
}
