/*
 * write/2 resolves the first argument to a writer through the engine, then prints the second
 * argument with the engine's current operators and flushes.
 */
package jap;

import jap.terms.Term;
import jap.terms.TermPrintingVisitor;

import java.io.PrintWriter;

class Write_2 extends Goal_2 {
	Write_2() {
		super("write");
	}

	protected boolean doCall(Term t1, Term t2, ProofState q) {
		PrintWriter w = q.pl.getWriter(t1);
		// an unknown stream raises existence_error, as in flush_output/1
		if (w == null)
			return q.setException("existence_error(stream, _1)", t1);
		TermPrintingVisitor v = new TermPrintingVisitor(w);
		v.setOperators(q.pl.getOperators());
		t2.accept(v);
		w.flush();
		return true;
	}
}
