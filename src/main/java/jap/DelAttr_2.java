/*
 * Implements del_attr/2: clears a variable's attribute for a module and records the old value on
 * the trail through an AttValueResetter.
 */
package jap;

import jap.terms.AtomTerm;
import jap.terms.Attribute;
import jap.terms.Term;
import jap.terms.VarTerm;

/* package */ class DelAttr_2 extends Goal_2
{
    public DelAttr_2()
    {
        super("del_attr");
    }

    protected boolean doCall(Term t1, Term t2, ProofState q)
    {
        // A non-variable first argument makes the goal succeed with no change. A non-atom module
        // throws.
        if (!t1.isVar())
        {
            return true;
        }
        if (!t2.isAtom())
        {
            throw new RuntimeException("atom expected");
        }
        VarTerm v = (VarTerm)t1;
        AtomTerm module = (AtomTerm)t2;

        Attribute att = v.findAttribute(module);
        Term value;
        if (att == null)
        {
            value = null;
        }
        else
        {
            value = att.getValue();
        }
        
        // The resetter is pushed before the attribute is cleared. A missing attribute is recorded
        // with null as its old value.
        q.bound.push(new AttValueResetter(v, module, value));
        v.putAttribute(module, null);
        return true;
    }
}
