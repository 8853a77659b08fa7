/*
 * Each specific visit falls back to a more general one: atoms, numbers and variables go to
 * visit(Term), and the compound kinds go to visit(CompoundTerm) and then on to visit(Term), which
 * does nothing. Subclasses override only the level they need. They call processArgs to descend
 * into a compound.
 */
package jap.terms;

public class AbstractTermVisitor implements TermVisitor {

    @Override
    public void visit(Term term) {
    }

    @Override
    public void visit(AtomTerm term) {
	visit((Term)term);
    }

    @Override
    public void visit(IntTerm term) {
	visit((Term)term);
    }

    @Override
    public void visit(FloatTerm term) {
	visit((Term)term);
    }

    @Override
    public void visit(CompoundTerm term) {
	visit((Term)term);
    }

    @Override
    public void visit(NonGroundCompoundTerm term) {
	visit((CompoundTerm)term);
    }

    @Override
    public void visit(GroundCompoundTerm term) {
	visit((CompoundTerm)term);
    }

    @Override
    public void visit(ListTerm term) {
	visit((CompoundTerm)term);
    }

    @Override
    public void visit(VarTerm term) {
	visit((Term)term);
    }

    @Override
    public void visit(MetaVarTerm term) {
	// A metavar is visited as the term it dereferences to, not as itself; an unbound one as a Term.
	Term t = term.deref();
	if (t == term)
	    visit((Term)term);
	else
	    t.accept(this);
    }

    /**
     * Visits arguments left to right by double dispatch, so each one reaches the overload for its
     * own class. Arity zero visits nothing.
     */
    protected void processArgs(CompoundTerm term) {
	for (int i = 0; i < term.arity(); i++) {
	    term.arg(i).accept(this);
	}
    }

}
