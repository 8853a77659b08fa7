/*
 * A '.'/2 list cell whose copies and unification handle long lists and shared cells.
 */
package jap.terms;

import java.util.Map;

public class ListTerm extends NonGroundCompoundTerm {

    public ListTerm(Term head, Term tail) {
	super(Terms.DOT, new Term[]{head, tail});
    }

    /**
     * Leaves both slots empty for copy and copyDeref to fill.
     */
    private ListTerm() {
	super(Terms.DOT, new Term[2]);
    }

    @Override
    public boolean isList() {
	return true;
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
	ListTerm t = new ListTerm();
	// The empty cell is registered before its head and tail are copied, so any path that leads
	// back to this cell gets the new cell, not endless recursion.
	processed.put(this, t);
	t._args[0] = _args[0].copy(vars, processed);
	t._args[1] = _args[1].copy(vars, processed);
	t._n = _n;
	return t;
    }

    @Override
    protected Term copyDeref(Map<Term, Term> processed) {
	Term t1 = processed.get(this);
	if (t1 != null) {
	    return t1;
	}
	ListTerm t = new ListTerm();
	processed.put(this, t);
	t._args[0] = _args[0].deref().copyDeref(processed);
	t._args[1] = _args[1].deref().copyDeref(processed);
	t._n = _n;
	return t;
    }

    @Override
    public boolean unifyNonvar(Term other, VarStack bound) {
	if (this == other) {
	    return true;
	}
	if (!other.isList()) {
	    return false;
	}
	Term ls1 = this;
	Term ls2 = other;

	// Walks both lists in a loop, not by recursion per cell. Unifying [a, b] with [X|T] binds X to
	// a, then meets the tails [b] and T. T is not a list, so it unifies T with [b] and stops.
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
