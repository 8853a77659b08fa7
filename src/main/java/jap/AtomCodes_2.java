/*
 * Implements atom_codes/2. With an unbound first argument, it builds the atom from a list of
 * character codes. Otherwise it unifies the second argument with the list the term factory builds
 * from the atom's text.
 */
package jap;

import jap.terms.Term;
import jap.terms.Terms;

class AtomCodes_2 extends Goal_2 {
    AtomCodes_2() {
        super("atom_codes");
    }

    @Override
    protected boolean doCall(Term t1, Term t2, ProofState q) {
        if (t1.isVar()) {
            if (!Terms.isList(t2))
                throw new RuntimeException("list expected as arg2, got: " + t2);
            String s = Terms.charCodeListToString(t2);
            return q.unify(t1, Terms.atom(s));
        } else {
            return q.unify(t2, Terms.getTermFactory().newList(t1.sval()));
        }
    }
}
