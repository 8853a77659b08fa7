/*
 * trace/1 reads the engine's tracing flag when its argument is a variable and sets the flag
 * otherwise.
 */
package jap;

import jap.terms.Term;
import jap.terms.Terms;

class Trace_1 extends Goal_1 {
    public Trace_1() {
        super("trace");
    }

    protected boolean doCall(Term t1, ProofState q) {
        if (t1.isVar())
            return t1.unify(Terms.boolToTerm(q.pl._isTracing), q.bound);
        else {
            q.pl._isTracing = Terms.termToBool(t1);
            return true;
        }
    }
}
