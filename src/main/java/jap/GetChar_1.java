/*
 * Implements get_char/1: it reads one character from the engine's default input and unifies it, as
 * a one-character atom, with the argument.
 */
package jap;

import jap.terms.AtomTerm;
import jap.terms.Term;
import jap.terms.Terms;

class GetChar_1 extends Goal_1 {

    GetChar_1() {
        super("get_char");
    }

    @Override
    protected boolean doCall(Term t1, ProofState q) {
        int c;
        try {
            c = q.pl.in.read();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        AtomTerm a;
        // read() returns -1 at end of input, which becomes the end-of-file atom.
        if (c == -1)
            a = Terms.END_OF_FILE;
        else {
            String s = new String(new char[]{(char) c});
            a = Terms.atom(s);
        }
        return t1.unify(a, q.bound);
    }
}
