/*
 * Writes Prolog-like text for a term to an Appendable through accept/visit dispatch. Lists print
 * in bracket form, with "|" before a tail that is not a list. Binary compounds whose functor has
 * an infix entry in _ops print as "a op b", and other compounds print as f(args). A shared _depth
 * counter cuts deep output at _maxDepth with "..." markers. Atoms are quoted only after
 * setQuoteAtoms(true), and unbound vars print as "_" plus their id.
 */
package jap.terms;

import jap.Op;
import jap.Operators;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * TermPrintingVisitor is constructed with an Appendable on which the output 
 * will be written.
 */
public class TermPrintingVisitor extends AbstractTermVisitor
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
         * Copied into _maxDepth when each visitor is created, so setDefaultMaxDepth affects only
         * visitors built afterwards.
         */
        private static int _DEFAULT_MAX_DEPTH = 15;
        private int _maxDepth = _DEFAULT_MAX_DEPTH;
        /**
         * Current nesting level, shared by the recursive visits; each increment is paired with a
         * decrement so it returns to its prior value after a visit.
         */
        private int _depth;
        private Operators _ops;
        private boolean _quoteAtoms;

        public static void setDefaultMaxDepth(int n)
        {
            _DEFAULT_MAX_DEPTH = n;
        }

	/**
	 * construct a functor that prints to the supplied Appendable.
	 */
	public TermPrintingVisitor(Appendable out, Map<VarTerm,String> varMap)
	{
		_out = out;
		_varMap = varMap;
                // Each visitor gets its own Operators until setOperators replaces it; isInfixOp
                // reads this set.
                _ops = new Operators();
	}

	public TermPrintingVisitor(Appendable out)
	{
            this(out, new HashMap<VarTerm,String>());
	}

        /**
         * set the (maximal) depth for printing. if exceeded, print "...".
         * default is 15.
         * @param newMaxDepth
         */
        public void setMaxDepth(int newMaxDepth)
        {
            _maxDepth = newMaxDepth;
        }

        /**
         * set (new) operators to be used, each time a non-list compound is printed.
         * @param ops the operators
         */
        public void setOperators(Operators ops)
        {
            _ops = ops;
        }

        /**
         * define whether atoms should be quoted or not in writen/quoted mode.
         * @param newValue whether to quote atoms or not
         */
        public void setQuoteAtoms(boolean newValue)
        {
            _quoteAtoms = newValue;
        }

        @Override
        public void visit(AtomTerm atom)
        {
            if (_quoteAtoms && needsQuotes(atom))
            {
                String s = atom.sval();
                // Each quote becomes backslash-quote, so the atom it's prints as 'it\'s'.
                if (s.indexOf('\'') != -1)
                    s = s.replaceAll("'", "\\\\\'");
                print("'" + s + "'");
            }
            else
                print(atom);
        }

        private boolean needsQuotes(AtomTerm atom)
        {
            String s = atom.sval();
            if (s.length() == 0)
                return true; // empty string ''
            // "Foo", "_x", "1a" and "" are quoted, "foo_1" is not, and "a+b" fails the loop check.
            if (!Character.isLowerCase(s.charAt(0)))
                return true; // does not start with a lower case letter
            for (int i = 1; i < s.length(); i++)
            {
                char c = s.charAt(i);
                if (!Character.isLetterOrDigit(c) && c != '_')
                {
                    return true;
                }
            }
            return false;

        }

	public void visit(Term term)
	{
		print(term.val());
	}

	private void printList(Term ls)
	{
                // Counts list elements from the current _depth, so with _depth 0 and the default
                // 15, fifteen elements print and then "|...".
                int depth = _depth;
		print("[");
		boolean comma = false;
		while (true)
		{
			if (ls.isAtom() && ls.sval().equals("[]"))
			{
                                break;
			}
                        if (depth == _maxDepth)
                        {
                            print("|...");
                            break;
                        }
			if (ls.isList())
			{
				if (comma) print(", ");
				else comma = true;
				
                                // Elements are printed one level deeper, so compounds inside a
                                // list also meet the depth limit.
                                _depth++;
				ls.arg(0).accept(this);
                                _depth--;
			
				ls = ls.arg(1).deref();
                                depth++;
			}
			else
			{
                                // A tail that is not a list prints after "|", giving [a|_5] or
                                // [a|b].
                                if (comma)
                                    print("|");
				// Here the tail is a var or a non-empty atom, printed after the "|" written above.
				ls.accept(this);
                                break;
			}
		}

		print("]");
	}

	public void visit(CompoundTerm term)
	{
            // List-shaped compounds take bracket form even when reached as a plain CompoundTerm.
            if (term.isList())
            {
                printList(term);
                return;
            }

            // Raised before the check, so with max 15 a compound at nesting 15 prints as f(...)
            // and only levels 1 to 14 show their arguments.
            _depth++;
            // Operands are printed without surrounding parentheses, so +(1,2) prints as "1 + 2".
            if (term.arity() == 2 && isInfixOp(term.functor()))
            {
                if (_depth < _maxDepth)
                {
                    term.arg(0).accept(this);
                    print(' ');
                    term.functor().accept(this);
                    print(' ');
                    term.arg(1).accept(this);
                }
                else
                {
                    // At the limit only the operator remains visible, as in "... + ...".
                    print("... ");
                    term.functor().accept(this);
                    print(" ...");
                }
            }
            else
            {
                term.functor().accept(this);
                print("(");
                for (int i = 0; i < term.arity(); i++)
                {
                    if (i > 0) print(", ");
                    if (_depth < _maxDepth)
                        term.arg(i).accept(this);
                    else
                        print("...");
                }
                print(")");
            } 
            _depth--;
	}

        @Override
        public void visit(ListTerm term)
        {
            printList(term);
        }

	public void visit(VarTerm var)
	{
		// A var bound to a value prints the value, not the var.
		Term t = var.deref();
		if (t.isVar())
                {
                        VarTerm v = (VarTerm) t;
				print("_" + v.id);
                        if (v.isAttVar())
                        {
                            print("{");
                            int i = 0;
                            // Attributes form a linked chain through next and print as, for
                            // example, _7{color:red}.
                            for (Attribute att = v._atts; att != null; att = att.next)
                            {
                                if (i++ > 0) print(", ");
                                print(att.name + ":");
                                att.value.accept(this);
                            }
                            print("}");
                        }
                }
		else
                    t.accept(this);
	}

	public void visit(MetaVarTerm var)
	{
		Term t = var.deref();
		if (t == var)
                {
			// An unbound meta var prints its own name, unless that name starts with "#", in which
			// case it prints "#" plus its index.
			if (!var.name().startsWith("#"))
				print(var.name());
			else
				print("#" + var.getIndex());
                }
		else
                    t.accept(this);
	}

	/**
	 * IOException is wrapped so that visit methods need not declare it.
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
		// Names are "_" plus the map size at first request, so the first three new vars get _0, _1
		// and _2, and each keeps its name in this map.
		String s = _varMap.get(t);
		
		if (s == null)
		{
			s = "_" + _varMap.size();
			_varMap.put(t, s);
		}
		
		return s;
	}

        private boolean isInfixOp(AtomTerm functor)
        {
            // Returns true at the first entry for this name with an infix spec, even when prefix
            // or postfix entries also exist.
            Set<Op> opset = _ops.get(functor.sval());
            for (Op op: opset)
            {
                if (op.spec().isInfix())
                    return true;
            }
           
            return false;
        }
}
