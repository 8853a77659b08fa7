package jap;

import jap.terms.AtomTerm;

/**
 * A predicate name - functor and arity.<br>
 * The functor must be an atom.
 */
public final class PredicateName {

	private AtomTerm _functor;
	private int _arity;
	/**
	 * The constructor does not set this, so it stays 0 until setIndex is called.
	 */
	private int _index;

	public PredicateName(AtomTerm functor, int arity) {
		_functor = functor;
		_arity = arity;
	}

	public AtomTerm getFunctor() {
		return _functor;
	}

	public int getArity() {
		return _arity;
	}

	@Override
	public String toString() {
		// Prints as functor/arity, e.g. a functor of arity 2 gives "<functor>/2".
		return _functor.toString() + "/"
			+ _arity;
	}

	int getIndex() {
		return _index;
	}

	void setIndex(int index) {
		_index = index;
	}

}
