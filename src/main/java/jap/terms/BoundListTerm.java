package jap.terms;

import java.util.Map;

// an immutable internal data structure where the final element is LIST_TERMINATOR
public class BoundListTerm extends NonGroundCompoundTerm {

    private Term[] _elements;
    private int _pos;

    /**
     * pos must index an existing element, because elements[pos] is read first; an empty array
     * throws.
     */
    public BoundListTerm(Term[] elements, int pos) {
	super(Terms.DOT, null); // args are filled in by initArgs
	Term t = elements[pos];
	_elements = elements;
	_pos = pos;
	initArgs();
    }

    /** A cell whose tail is already built, so no chain is built for it. */
    private BoundListTerm(Term[] elements, int pos, Term tail) {
	super(Terms.DOT, new Term[] {elements[pos], tail});
	_elements = elements;
	_pos = pos;
    }

    @Override
    public boolean isList() {
	return true;
    }

    /**
     * Builds the whole chain up front: each tail is another view on the same array at pos+1, and
     * the last one ends in LIST_TERMINATOR. Five elements make five of these objects. The tails
     * are built from the last one back, so a long list takes no deep recursion.
     */
    private void initArgs() {
	if (_args != null) {
	    return;
	}
	_args = new Term[2];
	_args[0] = _elements[_pos];
	int nextPos = _pos + 1;
	if (nextPos == _elements.length) {
	    _args[1] = Terms.LIST_TERMINATOR;
	}
	else {
	    Term tail = Terms.LIST_TERMINATOR;
	    for (int i = _elements.length - 1; i >= nextPos; i--) {
		tail = new BoundListTerm(_elements, i, tail);
	    }
	    _args[1] = tail;
	}
    }

    @Override
    public void accept(TermVisitor v) {
	v.visit(this);
    }

    @Override
    protected Term copy(VarTerm[] vars, Map<Term, Term> processed) {
	Term t1 = processed.get(this);
	if (t1 != null) {
	    return t1;
	}
	// Only the part from _pos onward is copied; for example pos 2 of 5 elements gives 3.
	int N = _elements.length - _pos;
	Term[] elements2 = new Term[N];
	BoundListTerm t = new BoundListTerm(elements2, 0);
	// The copy is registered before the elements are copied, so a reference back to this list
	// resolves to the copy.
	processed.put(this, t);
	for (int i = _pos, j = 0; i < _elements.length; i++, j++) {
	    elements2[j] = _elements[i].copy(vars, processed);
	}
	// the chain was built before the elements were there: build it again
	t._args = null;
	t.initArgs();
	t._n = _n;
	return t;
    }

    @Override
    protected Term copyDeref(Map<Term, Term> processed) {
	Term t1 = processed.get(this);
	if (t1 != null) {
	    return t1;
	}
	int N = _elements.length - _pos;
	Term[] elements2 = new Term[N];
	BoundListTerm t = new BoundListTerm(elements2, 0);
	processed.put(this, t);
	for (int i = _pos, j = 0; i < _elements.length; i++, j++) {
	    elements2[j] = _elements[i].deref().copyDeref(processed);
	}
	t._args = null;
	t.initArgs();
	t._n = _n;
	return t;
    }

    @Override
    public boolean unifyNonvar(Term other, VarStack bound) {
	if (this == other) {
	    return true;
	}

	// try to shortcut for common case
	if (other instanceof BoundListTerm) {
	    BoundListTerm that = (BoundListTerm) other;
	    // compare only from _pos - but cheat if _elements are the same
	    if (_elements == that._elements) {
		return _pos == that._pos;
	    }
	    if (_elements.length - _pos != that._elements.length - that._pos) {
		return false;
	    }
	    for (int i = _pos, j = that._pos; i < _elements.length; i++, j++) {
		if (!_elements[i].unify(that._elements[j], bound)) {
		    return false;
		}
	    }
	    return true;
	}

	// General path: walk both lists cell by cell. Once either side stops being a list cell, the
	// remaining tails (such as [] or a tail variable) are unified.
	if (!other.isList()) {
	    return false;
	}
	Term ls1 = this;
	Term ls2 = other;

	for (;;) {
	    if (!ls1.arg(0).unify(ls2.arg(0), bound)) {
		return false;
	    }
	    ls1 = ls1.arg(1);
	    ls2 = ls2.arg(1);
	    if (!ls1.isList() || !ls2.isList()) {
		return ls1.unify(ls2, bound);
	    }
	}
    }

}
