/*
 * A double-valued number term that unifies and compares only with another float.
 */
package jap.terms;

public final class FloatTerm extends Term {

    double _value;

    public FloatTerm(double value) {
	super(TT_FLOAT);
	_value = value;
    }

    @Override
    public boolean unifyNonvar(Term other, VarStack bound) {
	// A type check comes first, so 1.0 never unifies with int 1.
	return (other.type == TT_FLOAT && other.fval() == _value);
    }

    @Override
    public boolean termEqual(Term other) {
	return (other.type == TT_FLOAT && other.fval() == _value);
    }
    
    @Override
    public Object val() {
	return _value;
    }

    @Override
    public double fval() {
	return _value;
    }

    @Override
    public int ival() {
	// The cast truncates toward zero: 2.7 gives 2 and -2.7 gives -2.
	return (int)_value;
    }

    @Override
    public void accept(TermVisitor v) {
	v.visit(this);
    }
}
