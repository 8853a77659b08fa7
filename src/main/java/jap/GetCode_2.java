/*
 * Implements get_code/2: it reads one code from the stream named by the first argument and unifies
 * the integer, -1 at end of input, with the second.
 */
package jap;

import jap.terms.IntTerm;
import jap.terms.Term;
import jap.terms.Terms;

class GetCode_2 extends Goal_2 {

    GetCode_2() {
        super("get_code");
    }

    @Override
    protected boolean doCall(Term t1, Term t2, ProofState q) {
        int c;
        // An unknown stream sets an existence_error exception.
        if (q.pl.getReader(t1) == null)
            return q.setException("existence_error(stream, _1)", t1);
        try {
            c = q.pl.getReader(t1).read();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        IntTerm code = Terms.getTermFactory().newInt(c);
        return q.unify(t2, code);
    }
}
