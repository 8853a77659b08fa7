/*
 * Orders terms by type code first, then within a type: vars by hash code difference, floats and
 * ints numerically, atoms by name, and compounds by arity, then functor name, then arguments left
 * to right. Both terms are dereferenced first. reversedOrder negates every result.
 */
package jap.terms;

import java.io.Serializable;
import java.util.Comparator;

public class TermComparator implements Comparator<Term>, Serializable
{
	public int compare(Term t1, Term t2)
	{
		t1 = t1.deref();
		t2 = t2.deref();
		if (t1 == t2)
			return 0;
		
		// terms of different types are ordered by their type code
		int s = t1.type - t2.type;
		if (s == 0)
			switch (t1.type)
			{
			case Term.TT_VAR:
				return t1.hashCode() - t2.hashCode();
			case Term.TT_FLOAT:
				return Double.compare(t1.fval(), t2.fval());
			case Term.TT_INT:
				return Integer.compare(t1.ival(), t2.ival());
			case Term.TT_ATOM:
				return t1.sval().compareTo(t2.sval());
			case Term.TT_COMPOUND:
				// Arity decides before the name, so f(z) sorts before a(x, y), since 1 - 2 = -1.
				s = t1.arity() - t2.arity();
				if (s == 0)
				{
					s = t1.functor().sval().compareTo(t2.functor().sval());
					if (s == 0)
						for (int i = 0; i < t1.arity(); i++)
						{
							s = compare(t1.arg(i), t2.arg(i));
							if (s != 0)
								break;
						}
				}
				break;
			}

		return s;
	}
	
	public static TermComparator reversedOrder()
	{
		return new TermComparator() {
			public int compare(Term t1, Term t2)
			{
				return super.compare(t1, t2) * -1;
			}
		};
	}
}
