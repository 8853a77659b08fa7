package jap.terms;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Terms
{
	public static final VarTerm[] EMPTY_VAR_ARRAY = new VarTerm[0];	
	public static final Term[] EMPTY_TERM_ARRAY = new Term[0];	

	/**
	 * Must be initialised before the atom constants below; static fields initialise in textual
	 * order, and atom() reads _termfac.
	 */
	private static final TermFactory _termfac = new DefaultTermFactory();

	/**
	 * commonly used atoms
	 */
	public static AtomTerm
			TRUE = atom("true"), FALSE = atom("false"), DOT = atom("."),
			COMMA = atom(","), COLON = atom(":"), SEMICOLON = atom(";"), 
			LIST_TERMINATOR = atom("[]"),
			LESS_THAN = atom("<"), EQUALS = atom("="), GREATER_THAN = atom(">"),
			USER_INPUT = atom("user_input"), USER_OUTPUT = atom("user_output"),
			USER_ERROR = atom("user_error"),
			END_OF_FILE = atom("end_of_file"),
			COLON_DASH = atom(":-"),
			ARROW = atom("->"),
			IS = atom("is"),
			CALL = atom("call"),
			BACKSLASH_PLUS = atom("\\+")
	;

	public static Term boolToTerm(boolean b)
	{
		if (b)
			return TRUE;
		else
			return FALSE;
	}

	/**
	 * Accepts only terms whose sval is exactly "true" or "false"; anything else throws.
	 */
	public static boolean termToBool(Term t)
	{
		if (t.sval().equals("true"))
			return true;
		else if (t.sval().equals("false"))
			return false;
		else
			throw new RuntimeException("'true' or 'false' expected; got: " + t);
	}

	/**
	 * add the elements of (internal) list to a list (of java objects). dereference all elements
	 * @param ls
	 * @param al
	 */
	public static void addListElementsToCollection(Term ls, Collection<Term> al)
	{
		// Stops only on LIST_TERMINATOR by reference, so the list must be proper; elements and
		// tails are dereferenced as they are read.
		ls = ls.deref();
		while (ls != Terms.LIST_TERMINATOR)
		{
			al.add(ls.arg(0).deref());
			ls = ls.arg(1).deref();
		}
	}

	/**
	 * unification here will not bind any variable, but 
	 * accumulate unifications in a map.
	 *
	 * @param t1 a term
	 * @param t2 another term
	 * @param unifier The unification map
	 * @return true if t1 and t2 are unifiable
	 */
	public static boolean unifiable(Term t1, Term t2, Map<Term,Term> unifier)
	{
		// Follows real bindings first, then the pending bindings already recorded in the unifier.
		// No var is ever bound; each new binding is only put into the map.
		t1 = deref(t1.deref(), unifier);
		t2 = deref(t2.deref(), unifier);
		
		if (t1 == t2)
			return true;
		
		if (t1.isVar())
		{
			unifier.put(t1, t2);
		}
		else if (t2.isVar())
		{
			unifier.put(t2, t1);
		}
		else
		{
			if (t1.isCompound())
			{
				if (t2.isCompound())
				{
					if (t1.arity() != t2.arity())
					{
						return false;
					}
					else if (!t1.functor().sval().equals(t2.functor().sval()))
					{
						return false;
					}
					else
					{
						for (int i=0; i<t1.arity(); i++)
						{
							Term a1 = t1.arg(i);
							Term a2 = t2.arg(i);
							if (!unifiable(a1, a2, unifier))
								return false;
						}
						return true;
					}
				}
				else
				{
					return false;
				}
			}
			else
			{
				// Non-var, non-compound terms match only when termEqual holds; a compound never
				// matches an atomic term.
				return t1.termEqual(t2);
			}
		}
		return true;
	}

	/**
	 * calculates wether t1 subsumes t2, similar to <code>subsumes_chk/2</code> in SWI. this method return 
	 * true iff the least general generalization 
	 * of t1 and t2 is equivalent to t1. or, in other words: t1 is more general than t2, or at least: as general.
	 *
	 * @param t1 a term
	 * @param t2 another term
	 * @return true iff t1 subsumes t2
	 */
	public static boolean subsumesChk(Term t1, Term t2)
	{
		// TODO: cyclic terms, occurs_check, a set of non-vars in t2
		Map<Term,Term> unifier = new HashMap();
		// t2's vars are collected before unifying, so the check sees exactly the vars t2 had on
		// entry.
		Set<VarTerm> t2Vars = new VarCollectingVisitor(t2).vars;
		// t1 subsumes t2 only if unifying never maps a var of t2. For example, f(X) subsumes f(a),
		// but f(a) does not subsume f(Y) because Y would map to a.
		if (unifiable(t1, t2, unifier))
		{
			for (Iterator iter = t2Vars.iterator(); iter.hasNext();)
			{
				Term t = (VarTerm) iter.next();
				if (unifier.containsKey(t))
					return false;
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Follows the map until a term has no entry; a term mapped to nothing is returned unchanged.
	 */
	private static Term deref(Term t, Map<Term,Term> m)
	{
		Term u = m.get(t);
		if (u == null)
			return t;
		else
			return deref(u, m);
	}

	/**
	 * convert an internal list/compound (an iso-list built from .(a,.(b,[]))) to a string 
	 * (only works for ISO lists of ints).
	 * @param t a prolog list
	 * @return the string
	 */
	public static String listToString(Term t)
	{
		StringBuilder sb = new StringBuilder();

		while (t != LIST_TERMINATOR)
		{
			// The functor is checked against DOT by reference, so lists must be built from the
			// shared "." atom.
			if (t.functor() != DOT || t.arity() != 2)
				throw new RuntimeException("not a list");
			
			Term code = t.arg(0).deref();
			
			if (!code.isInt())
				throw new RuntimeException("not a string");
			
			// Each int is a code point, so [104,105] gives "hi". Codes above 0xFFFF become
			// surrogate pairs, and an invalid code point makes Character.toChars throw.
			char[] chars = Character.toChars(code.ival());
			sb.append(chars);
			
			t = t.arg(1).deref();
		}
		
		return sb.toString();
	}

	/**
	 * return a java linked-list of vars occurring in a (prolog) term. the list will 
	 * not have duplicates, but the first occurrence of a var in the term will be in the first 
	 * position of the returned list. other occurrences will just be ignored.
	 * @param t the term
	 * @return list of vars
	 */
	public static LinkedList<VarTerm> termVarlist(Term t)
	{
		return new VarCollectingVisitor(t).list;
	}

	/**
	 * compute vars of a term as a set.
	 * @param t
	 * @return
	 */
	public static Set<VarTerm> termVarset(Term t)
	{
		return new VarCollectingVisitor(t).vars;
	}

	/**
	 * expand conjunction and disjunction in a term: a chain of nested "," (or ";") compounds
	 * is flattened into a single compound with all elements as arguments, recursively.
	 */
	public static Term expandJunctions(Term term)
	{
		// only "," and ";" must be expanded
		if (term.isCompound() && term.arity() == 2)
		{
			// Only a right-nested chain of the same functor is flattened, so (a,(b,c)) becomes
			// ','(a,b,c). A left-nested first argument is expanded on its own: ((a,b),c) becomes
			// ','(','(a,b),c).
			String f = term.functor().sval();
			if (f.equals(",") || f.equals(";"))
			{
				List<Term> args = new LinkedList<Term>();
				do
				{
					args.add(expandJunctions(term.arg(0)));
					term = term.arg(1);
				} while (term.isCompound() && term.arity() == 2 && term.functor().sval().equals(f));
				args.add(expandJunctions(term));

				term = getTermFactory().newCompound(f, args);
			}
		}

		// not a , or ; --> it is an atom or a non-, or a non "," ";" compound
		return term;
	}

	/**
	 * construct a new Term like t but with all meta-vars replaced by new vars.
	 * @param t
	 * @return a new copy of t, or t itself if it has no meta-vars.
	 */
	public static Term expandMetaVars(Term t)
	{
		// One fresh var is passed to copy for each distinct meta var found in t.
		int numVars = new MetaVarCollectingVisitor(t).vars.size();
		
		if (numVars > 0)
			return t.copy(newVars(numVars));
		
		else
			return t;
	}

	/**
	 * make a (meta)copy of a term with all the vars of the term replaced according to the corresponding/suplied terms array
	 * @param terms the terms to meta-copy
	 * @param vars the array of vars to be replaces with corresponding items in the terms array
	 * @return a cp array with copies of the supplied terms, with occurrences of elements in 'vars' replaces by the 
	 * corresponding terms in terms. 
	 */
	public static Term[] copy(Term[] terms, VarTerm[] vars)
	{
		Term[] cp = new Term[terms.length];

		for (int i=0; i<terms.length; i++)
		{
			cp[i] = terms[i].copy(vars);
		}

		return cp;
	}

	public static Term[] deref(Term[] ts)
	{
		// A null array gives null; elements themselves must not be null.
		if (ts == null) return null;
		Term[] derefed = new Term[ts.length];
		for (int i = 0; i < ts.length; i++)
		{
			derefed[i] = ts[i].deref();
		}
		return derefed;
	}

        /**
         * follow ref-chains until we find a term that does not want to point forward.
         *
         * @param t a term of possibly several layers of indirection.
         * @return the last term in the chain of direction
         */
        public static Term deref(Term t)
        {
            // The chain ends at the first term whose ref() returns that same term.
            Term tt = t.ref();
            while (t != tt)
            {
                t = tt;
                tt = t.ref();
            }
            return tt;
        }

	/**
	 * normal unification: unbound vars are bound, compounds are unified
	 * argument by argument, other terms are compared with termEqual().
	 */
	public static boolean unify(Term t1, Term t2)
	{
		t1 = t1.deref();
		t2 = t2.deref();

		// When both sides are unbound vars, t1 is bound to t2. Bindings made before a later
		// argument fails are not undone here, and this overload records no trail.
		if (t1.isVar())
		{
			t1.bind(t2);
			return true;
		}
		else if (t2.isVar())
		{
			t2.bind(t1);
			return true;
		}
		else if (t1.isCompound())
		{
			if (t2.isCompound())
			{
				int N = t1.arity();

				// Functors are compared by identity, not by name; arguments are unified left to
				// right and the first failure stops the loop.
				if (t2.arity() == N && t1.functor() == t2.functor())
				{
					for (int i = 0; i < N; i++)
						if (!unify(t1.arg(i), t2.arg(i)))
							return false;
					return true;
				}
				else
					return false;
			}
			else
				return false;
		}
		else
			return t1.termEqual(t2);
	}

        /**
         * unify two or more pairs of terms, recording binds on the given stack.
         * stops and returns 'false' at the first unification that fails.
         * if all unifications are ok, return 'true';
         *
         * @param bound stack of VarTerms
         * @param terms pairs of term1-term2
         * @return whether all unifications succeeded.
         */
        public static boolean unify(VarStack bound, Term... terms)
        {
            // Terms are taken in pairs (0,1), (2,3) and so on. An odd count makes terms[i+1] throw
            // ArrayIndexOutOfBoundsException, and earlier bindings stay recorded on bound.
            for (int i = 0; i < terms.length; i+=2)
            {
                Term t1 = terms[i];
                Term t2 = terms[i+1];
                if (!t1.unify(t2, bound))
                    return false;
            }
            return true;
        }

	public static List<Term> getFreeVars(Term t)
	{
		List<Term> ls = new LinkedList<Term>();
		getFreeVars(t, ls);
		return ls;
	}

	public static void getFreeVars(Term t, List<Term> ls)
	{
		// t is not dereferenced here, and a bound var is never added. A var is added once per
		// occurrence, so duplicates appear; ground compounds are skipped without walking them.
		if (t.isVar() && !t.isBound())
			ls.add(t);
		else if (t.isCompound() && !t.isGround())
		{
			for (int i = 0; i < t.arity(); i++)
				getFreeVars(t.arg(i), ls);
		}
	}

	public static Iterable<Term> iterable(final Term t0)
	{
		// Only the first cell is checked; later tails are dereferenced while iterating and end
		// only at LIST_TERMINATOR by reference.
		Term t = t0.deref();
		if (!isList(t))
			throw new RuntimeException("not a list: " + t);
		
		return new Iterable<Term>()
		{
			public Iterator<Term> iterator()
			{
				return new Iterator<Term>()
				{
					Term ls = t;

					public boolean hasNext()
					{
						return ls != LIST_TERMINATOR;
					}

					public Term next()
					{
						Term el = ls.arg(0).deref();
						ls = ls.arg(1).deref();
						return el;
					}

					public void remove()
					{
						throw new UnsupportedOperationException("Not supported yet.");
					}
				};
			}
		};
	}
	
	public static boolean isList(Term t)
	{
		t = t.deref();
		
		return t == LIST_TERMINATOR
			|| t.isList();
	}
	
	public static String charCodeListToString(Term ls)
	{
		StringBuilder sb = new StringBuilder();
		for (Term t: iterable(ls))
		{
			// Each code is narrowed to a 16-bit char before the isDefined check.
			char ch = (char) t.ival();
			if (!Character.isDefined(ch))
				throw new RuntimeException("type error: not a char code list: " + ls + " (bad code: " + t.ival() + ")");
			sb.append(ch);
		}
		
		return sb.toString();
	}
	
    public static TermFactory getTermFactory()
    {
        return _termfac;
    }

    public static AtomTerm atom(String s)
    {
        return _termfac.newAtom(s);
    }
    
    public static AtomTerm newAtom(String s)
    {
        return _termfac.newAtom(s);
    }

    public static VarTerm[] newVars(int numVars)
    {
        // Zero gives an empty array; every entry is a fresh unbound var.
        VarTerm[] vars = new VarTerm[numVars];

        for (int i = 0; i < numVars; i++)
        {
            vars[i] = new VarTerm();
        }

        return vars;
    }

	/**
	 * make a 'copy' of a term. the var-structure is preserved, i.e var1-val, var2-:var1 is 
	 * replaced by new var1-val, var2-:var1. this method will work for both cyclic and infinite 
	 * terms.
	 * 
	 * @param t the term to deep copy
	 * @return the new copy
	 */
	public static Term copy(Term t)
	{
		// Works on the copyDeref result. A var becomes a fresh unbound var, a compound has its
		// vars swapped in place, and any other term is returned as is.
		t = t.copyDeref();
		
		if (t.isVar())
			t = new VarTerm();
		
		else if (t.isCompound())
		{
			Map<Term, Term> varMap = new HashMap<Term, Term>();
			for (Iterator iter = termVarset(t).iterator(); iter.hasNext();)
			{
				Term v = (VarTerm) iter.next();
				varMap.put(v, new VarTerm());
			}
			
			replaceVars((CompoundTerm)t, varMap, new HashSet<Term>());
		}
		
		return t;
	}

	/**
	 * replace, in place, the var arguments of t and its sub-compounds by their 
	 * entries in varMap. each compound is processed only once.
	 * @param t
	 * @param varMap
	 * @param processed
	 */
	private static void replaceVars(CompoundTerm t, Map<Term, Term> varMap, Set<Term> processed)
	{
		// Each compound is handled once, so shared sub-compounds are not rewritten twice and
		// cyclic terms terminate.
		if (!processed.add(t))
			return;
		for (int i=0; i<t.arity(); i++)
		{
			Term arg = t.arg(i);
			if (arg.isVar())
			{
				// Each var argument is replaced by its fresh counterpart from varMap.
				t.setArg(i, varMap.get(arg));
			}
			else if (arg.isCompound())
			{
				replaceVars((CompoundTerm)arg, varMap, processed);
			}
		}
	}
}
