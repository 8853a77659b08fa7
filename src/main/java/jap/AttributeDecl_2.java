/*
 * Implements attribute/2. It throws unless given an atom and a compound of arity two, then passes
 * both to the engine as an attribute handler.
 */
package jap;

import jap.terms.Term;

class AttributeDecl_2 extends Goal_2 {

    public AttributeDecl_2() {
        super("attribute");
    }

    @Override
    protected boolean doCall(Term t1, Term t2, ProofState q) {

        if (!t1.isAtom())
            throw new RuntimeException("atom expected");
        if (!t2.isCompound() || t2.arity() != 2)
            throw new RuntimeException("compound of arity 2 expected");

        q.pl.setAttributeHandler(t1, t2);
        return true;
    }
}
