package jap.terms;

import jap.Exceptions;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Root of all terms. Each type is a single bit, so a class of types can be tested with one mask.
 */
public abstract class Term implements Serializable {

    public static final byte TT_VAR = 1;
    public static final byte TT_METAVAR = 2;
    public static final byte TT_FLOAT = 4;
    public static final byte TT_INT = 8;
    public static final byte TT_ATOM = 16;
    public static final byte TT_COMPOUND = 32;

    /**
     * For example INT (8) & MASK_NUMBER (12) is nonzero, while ATOM (16) & MASK_NUMBER is 0.
     */
    public static final byte TT_MASK_ATOMIC = TT_FLOAT | TT_INT | TT_ATOM;
    public static final byte TT_MASK_NUMBER = TT_FLOAT | TT_INT;
    public static final byte TT_MASK_CALLABLE = TT_ATOM | TT_COMPOUND;

    // type is one of the above enumeration
    // encoding this way allows us to accomplish both type and subtype class checks plus many others
    public final byte type;
    /**
     * initially points to this term; for a bound var or meta-var, points to its current binding
     */
    protected Term _ref;

    protected Term(byte type) {
	this.type = type;
	// Pointing at itself means no binding.
	_ref = this;
    }

    /**
     * @return true iff this term unifies with other; variables bound on the way are pushed onto bound
     */
    public boolean unify(Term other, VarStack bound) {
	// Only other is dereferenced here. If it is an unbound var, it is bound to this and pushed
	// onto bound so the caller can undo it.
	other = other.deref();
	if (other.type == Term.TT_VAR) {
	    other.bind(this);
	    bound.push((VarTerm) other);
	    return true;
	}
	// Precondition for unifyNonvar: other is dereferenced and is not an unbound variable.
	return unifyNonvar(other, bound);
    }

    // other is dereferenced and is not an unbound variable
    public abstract boolean unifyNonvar(Term other, VarStack bound);

    /**
     * query methods
     */
    public final boolean isVar() {
	return type == TT_VAR;
    }

    public boolean isAttVar() {
	return false;
    }

    public final boolean isAtomic() {
	return (type & TT_MASK_ATOMIC) != 0;
    }

    public final boolean isAtom() {
	return type == TT_ATOM;
    }

    public final boolean isFloat() {
	return type == TT_FLOAT;
    }

    public final boolean isInt() {
	return type == TT_INT;
    }

    public final boolean isNumber() {
	return (type & TT_MASK_NUMBER) != 0;
    }

    public final boolean isCompound() {
	return type == TT_COMPOUND;
    }

    public boolean isList() {
	return false;
    }

    public final boolean isCallable() {
	return (type & TT_MASK_CALLABLE) != 0;
    }

    /**
     * Atomic terms are ground; variables and non-ground compounds override this.
     */
    public boolean isGround() { // will be true for most
	return true;
    }

    public void bind(Term t) {
	throw new UnsupportedOperationException("" + this);
    }

    public boolean isBound() {
	return false;
    }

    // follow the reference chain to its end
    public Term deref() {
	return this;
    }

    public Term deref(VarTerm[] vars) {
	return this;
    }

    public Term ref() {
	return this;
    }

    public void unbind() {
	throw new UnsupportedOperationException("" + this);
    }

    public void reset() {
	return;
    }

    /**
     * Each top-level copy starts a fresh processed map, so a shared subterm is copied once per
     * call.
     */
    public final Term copy(VarTerm[] varMap) {
	return copy(varMap, new HashMap<Term, Term>());
    }

    /**
     * Atomic and ground terms return themselves.
     */
    protected Term copy(VarTerm[] varMap, Map<Term, Term> processed) {
	return this;
    }

    public final Term copyDeref() {
	return copyDeref(new HashMap<Term, Term>());
    }

    protected Term copyDeref(Map<Term, Term> processed) {
	return this;
    }

    public String name() {
	throw new UnsupportedOperationException("" + this);
    }

    /**
     * Defaults to the printed form of the term.
     */
    public String sval() {
	return toString();
    }

    public int ival() {
	throw new Exceptions.NonNumericTerm(this);
    }

    public double fval() {
	throw new Exceptions.NonNumericTerm(this);
    }

    public Object val() {
	throw new Exceptions.NonNumericTerm(this);
    }

    // contrast with unify
    // terms are termEqual iff they are atomic and have the same value
    // or are compound and all their args are termEqual
    public boolean termEqual(Term other) {
	// Default is identity; atomic and compound subclasses compare by value.
	return other == this;
    }

    public AtomTerm functor() {
	throw new UnsupportedOperationException("" + this);
    }

    public int arity() {
	throw new UnsupportedOperationException("" + this);
    }

    public Term arg(int pos) {
	throw new UnsupportedOperationException("" + this);
    }

    public Term[] args() {
	throw new UnsupportedOperationException("" + this);
    }

    public void setIndex(int index) {
	throw new UnsupportedOperationException("" + this);
    }

    public int getIndex() {
	throw new UnsupportedOperationException("" + this);
    }

    public abstract void accept(TermVisitor v);

    @Override
    public String toString() {
	// All printing goes through TermPrintingVisitor.
	StringBuilder sb = new StringBuilder();
	accept(new TermPrintingVisitor(sb));
	return sb.toString();
    }

    // sequential id for each created term
    public final int id = ID++;
    private static int ID;

}
