/*
 * write_canonical/1 prints its argument to the engine's output with atoms quoted and no operator
 * table, then flushes so the output appears at once.
 */
package jap;

import jap.terms.Term;
import jap.terms.TermPrintingVisitor;

class WriteCanonical_1 extends Goal_1 {
    WriteCanonical_1() {
        super("write_canonical");
    }

    protected boolean doCall(Term arg, ProofState q) {
        TermPrintingVisitor v = new TermPrintingVisitor(q.pl.out);
        v.setQuoteAtoms(true);
        arg.accept(v);
        q.pl.out.flush();
        return true;
    }
}
