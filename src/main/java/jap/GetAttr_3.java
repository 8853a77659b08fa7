/*
 * Implements get_attr/3: it finds the attribute that a variable holds for a module atom and
 * unifies that attribute's dereferenced value with the third argument.
 */
package jap;

import jap.terms.AtomTerm;
import jap.terms.Attribute;
import jap.terms.Term;
import jap.terms.VarTerm;

class GetAttr_3 extends Goal_3 {

    public GetAttr_3() {
        super("get_attr");
    }

    @Override
    protected boolean doCall(Term t1, Term t2, Term value, ProofState q) {
        // A non-variable has no attributes, so the goal fails, while a non-atom module is an
        // error; a missing attribute also fails.
        if (!t1.isVar())
            return false;
        if (!t2.isAtom())
            throw new RuntimeException("atom expected");

        VarTerm v = (VarTerm) t1;
        AtomTerm module = (AtomTerm) t2;
        Attribute att = v.findAttribute(module);
        if (att != null) {
            return value.unify(att.getValue().deref(), q.bound);
        } else {
            return false;
        }
    }
}
