/*
 * A compound that may hold variables, so copies rebuild its arguments.
 */
package jap.terms;

import java.util.Map;

public class NonGroundCompoundTerm extends CompoundTerm {

    public NonGroundCompoundTerm(AtomTerm functor, Term[] args) {
	super(functor, args);
    }

    @Override
    public boolean isGround() {
	return false;
    }

    @Override
    protected Term copy(VarTerm[] vars, Map<Term, Term> processed) {
	Term t = processed.get(this);
	if (t != null) {
	    return t;
	}
	// Made through newInstance so that subclasses can keep their own class. It is registered in
	// processed before its arguments are copied, so a cycle back to this term gets the copy.
	t = newInstance();
	processed.put(this, t);
	Term[] args = new Term[_args.length];
	for (int i = 0; i < _args.length; i++) {
	    args[i] = _args[i].copy(vars, processed);
	}
	((NonGroundCompoundTerm)t)._args = args;
	((NonGroundCompoundTerm)t)._n = _n;
	return t;
    }

    /**
     * The arguments are left null and are filled in by copy or copyDeref.
     */
    protected NonGroundCompoundTerm newInstance() {
	return new NonGroundCompoundTerm(_functor, null);
    }

    @Override
    protected Term copyDeref(Map<Term, Term> processed) {
	Term t = processed.get(this);
	if (t != null) {
	    return t;
	}
	t = newInstance();
	processed.put(this, t);
	Term[] args = new Term[_args.length];
	for (int i = 0; i < _args.length; i++) {
	    // Each argument is dereferenced before copying, so the copy holds current bindings rather
	    // than the variables.
	    args[i] = _args[i].deref().copyDeref(processed);
	}
	((NonGroundCompoundTerm)t)._args = args;
	((NonGroundCompoundTerm)t)._n = _n;
	return t;
    }

    @Override
    public void reset() {
	// Passes reset to each argument in turn.
	for (Term arg : _args) {
	    arg.reset();
	}
    }

    @Override
    public void accept(TermVisitor v) {
	v.visit(this);
    }

}
