package jap.terms;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * essentially prints term.val(), but collapses lists [a,b|c].
 *
 */
public class TermDebugPrintingVisitor extends AbstractTermVisitor
{
	/**
	 * the output will be printed to this Appendable object.
	 */
	protected Appendable _out;

	/**
	 * a map between variables and "names". not very useful in general, but names rarely appear here anyway.
	 */
	protected Map<VarTerm,String> _varMap;

	/**
	 * construct a functor that prints to the supplied Appendable.
	 */
	public TermDebugPrintingVisitor(Appendable out, Map<VarTerm,String> varMap)
	{
		_out = out;
		_varMap = varMap;
	}	
	
	public TermDebugPrintingVisitor(Appendable out)
	{
		this(out, new HashMap<VarTerm,String>());
	}	
	
	public void visit(Term term)
	{
		print(term.val());
	}

	/**
	 * Walks right-nested arity-2 compounds and prints each first argument. For example,
	 * .(a,.(b,c)) prints "[a, b, c]" and .(a,[]) prints "[a]". A compound of any other arity ends
	 * the walk and is printed whole.
	 */
	private void printList(Term ls)
	{
		print("[");
		boolean comma = false;
		while (true)
		{
			if (ls.isCompound())
			{
				if (comma) print(", ");
				else comma = true;
				// colapse sublists
				if (ls.arity() != 2)
				{
					ls.accept(this);
					break;
				}
				else
				{
					ls.arg(0).accept(this);
					ls = ls.arg(1).deref();
				}
			}
			else
			{
				if (ls.isAtom() && ls.sval().equals("[]"))
				{
					break;								
				}
				else
				{
					if (comma) print(", ");
					ls.accept(this);
					break;
				}
			}
		}

		print("]");
	}

	public void visit(CompoundTerm term)
	{
		if (term.functor().sval().equals("."))
		{
			printList(term);
		}
		else
		{
			print(term.functor().val());
			print("(");
			for (int i=0; i<term.arity(); i++)
			{
				if (i > 0) print(", ");
				term.arg(i).accept(this);
			}
			print(")");
		}
	}

	public void visit(VarTerm var)
	{
		// Reads _ref directly, without dereferencing the chain; a var whose _ref is itself counts
		// as unbound.
		Term t = var._ref;
		// unbound vars print nothing
		if (t != var) {
			print(":");
			t.accept(this);
		}
	}

	public void visit(MetaVarTerm var)
	{
		print("#" + var.getIndex() + ">");
	}

	/**
	 * Wraps the IOException unchecked so the visit methods, which declare no exceptions, can pass
	 * it on.
	 */
	protected void print(Object obj)
	{
		try
		{
			_out.append(obj.toString());
		}
		catch (IOException ex)
		{
			throw new RuntimeException(ex);
		}
	}

	protected String varName(VarTerm t)
	{
		String s = _varMap.get(t);
		if (s == null)
		{
			// Names are numbered by map size at first request, so the third distinct var gets
			// "_2".
			s = "_" + _varMap.size();
			_varMap.put(t, s);
		}
		return s;
	}
}
