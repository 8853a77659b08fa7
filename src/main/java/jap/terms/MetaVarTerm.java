/*
 * A variable placeholder identified by an index into a VarTerm array that copies share.
 */
package jap.terms;

import java.util.Map;

public class MetaVarTerm extends VarTerm {

    private int _n;
    private String _name;

    public MetaVarTerm(int index, String name) {
	_n = index;
	_name = name;
    }

    @Override
    public void accept(TermVisitor v) {
	v.visit(this);
    }

    @Override
    public void bind(Term t) {
	// Metavars stand for variables and are never bound themselves. Copying replaces them.
	throw new UnsupportedOperationException("can't bind a metavar");
    }

    @Override
    public boolean isGround() {
	return false;
    }

    @Override
    public int getIndex() {
	return _n;
    }
    
    @Override
    public String name() {
	return _name;
    }

    @Override
    protected Term copy(VarTerm[] vars, Map<Term, Term> processed) {
	// The first time a slot is empty, a new VarTerm fills it. Every later occurrence with the same
	// array reuses that variable, and the metavar's own reference is set to the copy.
	VarTerm v = vars[_n];
	if (v == null) {
	    v = new VarTerm();
	    vars[_n] = v;
	    // copy any attribute, but do not process any more metavars
	    if (_atts != null) {
		v._atts = _atts.copy(vars, processed);
	    }
	}
	_ref = v;
	return v;
    }

    @Override
    public Term deref(VarTerm [] vars) {
	// Requires the slot to have been filled by a copy with this array.
	return vars[_n].deref(vars);
    }
}
