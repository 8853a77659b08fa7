package jap.terms;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public class VarCollectingVisitor extends AbstractTermVisitor
{
	/**
	 * The set answers membership; the list keeps the order in which vars were first seen.
	 */
	public Set<VarTerm> vars = new HashSet<VarTerm>();
	public LinkedList<VarTerm> list = new LinkedList<VarTerm>();

	private Set<Term> _processed = new HashSet<Term>();

	public VarCollectingVisitor()
	{
	}

	public VarCollectingVisitor(Term t)
	{
		t.accept(this);
	}

	/**
	 * var --> add the (dereferenced) unbound var to both the set and the list,
	 * the first time it is seen.
	 * @param t
	 */
	public void visit(VarTerm t)
	{
		// a var - traverse the values of all its (att) attributes

		Term u = t.deref(); 
		// A bound var stands for its value. If the chain ends in a var, that final var is the one
		// collected.
		if (u != t)
		{
			if (!u.isVar())
			{
				u.accept(this);
				return;
			}
			else
				t = (VarTerm) u;
		}

		// Attribute values are visited only on a var's first sighting, so cycles through
		// attributes end.
		if (vars.add(t))
		{
			list.add(t);

			// call process recursively for all the att-values of the var
			for (Attribute att = t._atts; att != null; att = att.next)
				att.value.accept(this);
		}
	}

	public void visit(CompoundTerm t)
	{
		// Each compound is walked once, so shared subterms are not revisited and cyclic terms
		// terminate.
		if (_processed.add(t))
			processArgs(t);
	}
}
