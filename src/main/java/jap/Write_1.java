/*
 * write/1 prints its argument to the engine's output, formatting with the engine's current
 * operators, then flushes.
 */
package jap;

import jap.terms.Term;
import jap.terms.TermPrintingVisitor;

class Write_1 extends Goal_1 {
	Write_1() {
		super("write");
	}

	protected boolean doCall(Term arg, ProofState q) {
		TermPrintingVisitor v = new TermPrintingVisitor(q.pl.out);
		v.setOperators(q.pl.getOperators());
		arg.accept(v);
		q.pl.out.flush();
		return true;
	}
}
