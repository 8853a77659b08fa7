/*
 * Implements get_char/2: like get_char/1, but it reads from the reader that the engine finds for
 * the first argument and unifies the result with the second.
 */
package jap;

import jap.terms.AtomTerm;
import jap.terms.Term;
import jap.terms.Terms;

class GetChar_2 extends Goal_2 {

    GetChar_2() {
        super("get_char");
    }

    @Override
    protected boolean doCall(Term t1, Term t2, ProofState q) {
        int c;
        // An unknown stream sets an existence_error exception instead of reading.
        if (q.pl.getReader(t1) == null)
            return q.setException("existence_error(stream, _1)", t1);
        try {
            c = q.pl.getReader(t1).read();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        AtomTerm a;
        // -1 from read() means end of input.
        if (c == -1)
            a = Terms.END_OF_FILE;
        else {
            String s = new String(new char[]{(char) c});
            a = Terms.atom(s);
        }
        return t2.unify(a, q.bound);
    }
}
