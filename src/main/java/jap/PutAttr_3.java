/*
 * Implements put_attr/3: after checking for a variable, an atom and a non-variable, it overwrites
 * the variable's attribute value for that module.
 */
package jap;

import jap.terms.AtomTerm;
import jap.terms.Attribute;
import jap.terms.Term;
import jap.terms.VarTerm;

class PutAttr_3 extends Goal_3
{
	public PutAttr_3()
	{
		super("put_attr");
	}

	protected boolean doCall(Term t1, Term t2, Term value, ProofState q)  
	{
		// Bad arguments raise Java runtime exceptions rather than Prolog exceptions set on q.
		if (!t1.isVar()) throw new RuntimeException("var expected; got: " + t1);
		if (!t2.isAtom()) throw new RuntimeException("atom expected");
		if (value.isVar()) throw new RuntimeException("nonvar expected");
		VarTerm v = (VarTerm)t1;
		AtomTerm module = (AtomTerm)t2;
		Attribute att = v.getAttribute(module);
		
		// record the old value so it can be restored on backtracking
		q.bound.push(new AttValueResetter(v, module, att.getValue()));

		att.setValue(value);
		return true;
	}
}
