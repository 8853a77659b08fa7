/*
 * Implements get_code/1: it reads one character code from the default input and unifies it as an
 * integer, which is -1 at end of input.
 */
package jap;

import jap.terms.IntTerm;
import jap.terms.Term;
import jap.terms.Terms;

class GetCode_1 extends Goal_1 {

    GetCode_1() {
        super("get_code");
    }

    @Override
    protected boolean doCall(Term t1, ProofState q) {
        int c;
        try {
            c = q.pl.in.read();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        IntTerm code = Terms.getTermFactory().newInt(c);
        return q.unify(t1, code);
    }
}
