/*
 * Implements guitrace/1: an unbound argument is unified with the current GUI tracing flag; any
 * other argument sets the flag from its truth value.
 */
package jap;

import jap.terms.Term;
import jap.terms.Terms;

class GuiTrace_1 extends Goal_1 {


    public GuiTrace_1() {
        super("guitrace");
    }

    @Override
    protected boolean doCall(Term t1, ProofState q) {

        if (t1.isVar())
            return t1.unify(Terms.boolToTerm(q.pl._isGuiTracing), q.bound);
        
        q.pl._isGuiTracing = Terms.termToBool(t1);
        return true;
    }
}
