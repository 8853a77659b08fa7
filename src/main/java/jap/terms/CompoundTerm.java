/*
 * A functor with an argument array, where identity of the interned functor atom stands for equal
 * names in unification and equals. Arity comes from the array length. hashCode multiplies the
 * functor name's hash by arity+1, so f(a,b) hashes to hash("f")*3. That is consistent with equals,
 * since equal terms share functor and arity.
 */
package jap.terms;

public abstract class CompoundTerm extends Term {

    protected AtomTerm _functor;
    protected Term[] _args;
    protected int _n;

    CompoundTerm(AtomTerm functor, Term[] args) {
	super(TT_COMPOUND);
	_functor = functor;
	_args = args;
    }

    @Override
    public boolean unifyNonvar(Term other, VarStack bound) {
	if (this == other) {
	    return true;
	}
	if (other.type != TT_COMPOUND) {
	    return false;
	}
	Term[] args2 = other.args();
	// Pointer comparison of functors is valid because the factory interns atoms.
	if (_args.length != args2.length || _functor != other.functor()) {
	    return false;
	}
	// Arguments unify pairwise and stop at the first failure. Bindings made by earlier arguments
	// stay pushed on bound for the caller to undo.
	for (int i = 0; i < _args.length; i++) {
	    if (!_args[i].unify(args2[i], bound)) {
		return false;
	    }
	}
	return true;
    }

    // no checks made
    @Override
    public Term arg(int pos) {
	return _args[pos];
    }

    @Override
    public Term[] args() {
	return _args;
    }

    @Override
    public AtomTerm functor() {
	return _functor;
    }

    @Override
    public int arity() {
	return _args.length;
    }

    @Override
    public boolean isList() {
	return _args.length == 2 && _functor == Terms.DOT;
    }

    public void setArg(int pos, Term arg) {
	_args[pos] = arg;
    }

    @Override
    public void setIndex(int index) {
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
    public int hashCode() {
	return _functor.sval().hashCode() * (_args.length + 1);
    }

    @Override
    public boolean equals(Object obj) {
	if (obj instanceof CompoundTerm) {
	    if (this == obj) {
		return true;
	    }
	    CompoundTerm that = (CompoundTerm)obj;
	    if (_functor == that._functor && _args.length == that._args.length) {
		for (int i = 0; i < _args.length; i++) {
		    if (!_args[i].equals(that._args[i])) {
			return false;
		    }
		}
		return true;
	    }
	}
	return false;
    }

    @Override
    public boolean termEqual(Term other) {
	if (other instanceof CompoundTerm) {
	    if (this == other) {
		return true;
	    }
	    CompoundTerm that = (CompoundTerm)other;
	    // Unlike equals, this compares functor names and dereferences every argument, so bound
	    // variables compare by their values.
	    if (_functor.sval().equals(that._functor.sval()) && _args.length == that._args.length) {
		for (int i = 0; i < _args.length; i++) {
		    if (!_args[i].deref().termEqual(that._args[i].deref())) {
			return false;
		    }
		}
		return true;
	    }
	}
	return false;
    }

    @Override
    public String name() {
	return _functor + "/" + arity();
    }

}
