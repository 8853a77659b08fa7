/*
 * An atom that the factory keeps as one instance per name, so unification compares by identity.
 * readResolve keeps that rule after deserialization, and the index can be set once.
 */
package jap.terms;

import java.io.ObjectStreamException;

public final class AtomTerm extends Term {

    private String _value;
    private int _n;

    AtomTerm(String value) {
	super(TT_ATOM);
	_value = value;
    }

    @Override
    public boolean unifyNonvar(Term other, VarStack bound) {
	// Identity is enough only because DefaultTermFactory.newAtom and readResolve hand out one
	// instance per name.
	return this == other;
    }

    @Override
    public Object val() {
	return _value;
    }

    @Override
    public String sval() {
	return _value;
    }

    @Override
    public AtomTerm functor() {
	return this;
    }

    @Override
    public int arity() {
	return 0;
    }

    @Override
    public Term[] args() {
	return Terms.EMPTY_TERM_ARRAY;
    }

    @Override
    public void setIndex(int index) {
	// Zero means unset, so setting 0 leaves the index settable again, while a second nonzero set
	// throws.
	if (_n != 0) {
	    throw new RuntimeException("index of "+this+" has already been set to "+_n);
	}
	_n = index;
    }

    @Override
    public int getIndex() {
	return _n;
    }

    @Override
    public void accept(TermVisitor v) {
	v.visit(this);
    }

    private Object readResolve() throws ObjectStreamException {
	// ensure only one instance of each atom
	return Terms.getTermFactory().newAtom(_value);
    }

    @Override
    public String name() {
	return _value;
    }

    @Override
    public String toString() {
	return _value;
    }
}
