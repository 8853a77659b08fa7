/*
 * Implements $set_printer_max_depth/1 by setting TermPrintingVisitor's static default depth from
 * an integer argument; it always succeeds.
 */
package jap;

import jap.terms.Term;
import jap.terms.TermPrintingVisitor;

class SetPrinterMaxDepth_1
        extends Goal_1 {

    SetPrinterMaxDepth_1() {
        super("$set_printer_max_depth");
    }

    @Override
    protected boolean doCall(Term depth, ProofState state) {
        TermPrintingVisitor.setDefaultMaxDepth(depth.ival());
        return true;
    }
}
