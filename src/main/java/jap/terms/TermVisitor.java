/*
 * One visit overload per term class, reached through Term.accept; the visitors here extend
 * AbstractTermVisitor and override only the overloads they handle.
 */
package jap.terms;

/**
 * the interface for visiting terms.
 * see Term.accept(TermVisitor v).
 */
public interface TermVisitor
{
	public void visit(Term t);
	public void visit(AtomTerm t);
	public void visit(IntTerm t);
	public void visit(FloatTerm t);
	public void visit(CompoundTerm t);
        public void visit(GroundCompoundTerm t);
	public void visit(NonGroundCompoundTerm t);
        public void visit(ListTerm t);
	public void visit(VarTerm t);
	public void visit(MetaVarTerm t);
}
