/*
 * A compound whose arguments are all ground, as chosen by newCompound. It holds no variables, so
 * copy returns the same object.
 */
package jap.terms;

public final class GroundCompoundTerm extends CompoundTerm {

    public GroundCompoundTerm(AtomTerm functor, Term[] args) {
	super(functor, args);
    }

    @Override
    public boolean isGround() {
	return true;
    }
    
    public Term copy() {
	return this;
    }

    @Override
    public void setArg(int pos, Term arg) {
	// Keeps isGround true by refusing any argument that holds a variable.
	if (!arg.isGround()) {
	    throw new RuntimeException("setting nonground arg to a ground compound");
	}
	super.setArg(pos, arg);
    }

    @Override
    public void accept(TermVisitor v) {
	v.visit(this);
    }

}
