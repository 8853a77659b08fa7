/*
 * An int term. The factory serves small values as shared instances.
 */
package jap.terms;

import java.io.ObjectStreamException;

public class IntTerm extends Term {

    // for performance optimization
    public final static IntTerm MINUS_ONE = new IntTerm(-1);
    public final static IntTerm ZERO = new IntTerm(0);
    public final static IntTerm ONE = new IntTerm(1);

    protected int _n;

    public IntTerm(int value) {
	super(TT_INT);
	_n = value;
    }

    @Override
    public boolean unifyNonvar(Term other, VarStack bound) {
	// The identity check is a quick path for cached instances. The type check means int 2 never
	// unifies with float 2.0.
	return this == other || (other.type == TT_INT && other.ival() == _n);
    }

    @Override
    public boolean termEqual(Term other) {
	return other.type == TT_INT && other.ival() == _n;
    }

    @Override
    public Object val() {
	return _n;
    }

    @Override
    public int ival() {
	return _n;
    }

    @Override
    public double fval() {
	return _n;
    }

    @Override
    public void accept(TermVisitor v) {
	v.visit(this);
    }

    /**
     * Deserialized ints go back through the factory, so values from -1 to 65534 come back as the
     * shared cached instances.
     */
    private Object readResolve() throws ObjectStreamException {
	// this forces us to use Terms.getTermFactory: can we avoid?
	return Terms.getTermFactory().newInt(_n);
    }
}
