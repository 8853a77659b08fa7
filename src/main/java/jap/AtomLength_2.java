/*
 * Implements atom_length/2. It throws unless the first argument is an atom, then unifies the
 * second argument with the length of that atom's text, so abc gives 3.
 */
package jap;

import jap.terms.IntTerm;
import jap.terms.Term;
import jap.terms.Terms;

class AtomLength_2 extends Goal_2 {
    AtomLength_2() {
        super("atom_length");
    }

    @Override
    protected boolean doCall(Term t1, Term t2, ProofState q) {

        if (!t1.isAtom())
            throw new RuntimeException("atom expected as t1, got: " + t1);
        IntTerm len = Terms.getTermFactory().newInt(t1.sval().length());
        return q.unify(t2, len);
    }
}
