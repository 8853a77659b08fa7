/*
 * Builds Prolog terms during parsing: each reduce handler receives the symbols of a matched
 * production as an Object[] of tokens or previously built values and returns the value for that
 * production, making terms through the TermFactory. A finished clause or end of input is passed to
 * the TermHandler, and the factory's variable map is then cleared, so variable names are scoped to
 * one clause. Operator applications are checked against the current Operators table. The handler
 * and factory setters must be called before parsing, since the handlers use both.
 */
package jap;

import jap.terms.Term;
import jap.terms.TermFactory;
import jap.terms.Terms;

import java.util.LinkedList;

import tomato.AbstractTerminals;
import tomato.Grammar;
import tomato.GrammarHandler;
import tomato.ReduceHandler;
import tomato.Terminal;
import tomato.Token;

/**
 * GrammarHandler for the Prolog grammar.
 */
public class PrologGrammarHandler extends GrammarHandler {

	/**
	 * A named list type so handlers can recognise and cast accumulated argument lists.
	 */
	@SuppressWarnings("serial")
	static class L extends LinkedList<Term> {
	}

	/**
	 * Starts with its own copy of the default operators until setOperators replaces it.
	 */
	Operators _ops = Operators.defaults();
	TermHandler _handler;
	TermFactory _fac;

	void setOperators(Operators ops) {
		_ops = ops;
	}

	void setTermHandler(TermHandler handler) {
		_handler = handler;
	}

	void setTermFactory(TermFactory fac) {
		_fac = fac;
	}

	Term t(Object[] a, int i) {
		return (Term) a[i];
	}

	/**
	 * Reads the text of the token at position i.
	 */
	String s(Object[] a, int i) {
		return ((Token) a[i]).content().toString();
	}

	/**
	 * The prefix check is skipped when expandArg is true, so a name the token marks as a possible
	 * compound is accepted without a matching prefix definition.
	 */
	Term newUnaryOp(String op, Term arg, Op.Fixity fixity, boolean expandArg) {
		if (!expandArg) {
			checkOp(op, fixity);
		}
		return _fac.newCompound(op, new Term[] { arg });
	}

	Term newBinaryOp(String op, Term arg1, Term arg2) {
		checkOp(op, Op.Fixity.INFIX);
		return _fac.newCompound(op, new Term[] { arg1, arg2 });
	}

	/**
	 * Passes when any definition of the functor has the wanted fixity, so a name defined both
	 * prefix and infix passes both checks.
	 */
	void checkOp(String functor, Op.Fixity fixity) {
		for (Op op : _ops.get(functor))
			if (op.spec().fixity == fixity)
				return;
		throw new RuntimeException(functor + " is not an operator with fixity " + fixity);
	}

	public static class Terminals extends AbstractTerminals {

		public Terminal _ATOM;
		public Terminal _ATOM_LP;
		public Terminal _COMMA;
		public Terminal _DOTSPACE;
		public Terminal _FLOAT;
		public Terminal _INT;
		public Terminal _LB;
		public Terminal _LCURLY;
		public Terminal _LP;
		public Terminal _OP;
		public Terminal _RB;
		public Terminal _RCURLY;
		public Terminal _RCURLY_LP;
		public Terminal _RP;
		public Terminal _STRING;
		public Terminal _VAR;
		public Terminal _VBAR;

		public Terminals(Grammar g) {
			super(g);
		}

	}

	@SuppressWarnings("serial")
	@Override
	protected void bindReduceHandlers() {
		ReduceHandler handler;

		// Appends the element after the separator to the list built so far.
		handler = new ReduceHandler() {
			public Object execute(Object[] os) {
				L ls = (L) os[0];
				ls.add(t(os, 2));
				return ls;
			}
		};
		bindReduceHandler(22, handler);

		// Starts an argument list with its first element.
		handler = new ReduceHandler() {
			public Object execute(Object[] os) {
				L ls = new L();
				ls.add(t(os, 0));
				return ls;
			}
		};
		bindReduceHandler(21, handler);

		handler = new ReduceHandler() {
			public Object execute(Object[] os) {
				OpToken op = (OpToken) os[0];
				return newUnaryOp(s(os, 0), t(os, 1), Op.Fixity.PREFIX, op.isPossibleCompound);
			}
		};
		bindReduceHandler(11, handler);

		// End of input is reported as the END_OF_FILE term.
		handler = new ReduceHandler() {
			public Object execute(Object[] os) {
				_handler.handleReadTerm(Terms.END_OF_FILE);

				_fac.clearVarMap();
				return null;
			}
		};
		bindReduceHandler(0, handler);

		// A complete clause goes to the term handler; clearing the variable map makes X in the
		// next clause a fresh variable.
		handler = new ReduceHandler() {
			public Object execute(Object[] os) {
				_handler.handleReadTerm(t(os, 0));

				_fac.clearVarMap();
				return null;
			}
		};
		bindReduceHandler(4, handler);

		// Pass-through of the first symbol, shared by two productions.
		handler = new ReduceHandler() {
			public Object execute(Object[] os) {
				return os[0];
			}
		};
		bindReduceHandler(2, handler);

		bindReduceHandler(1, handler);

		// Keeps the enclosed value and drops the surrounding bracket tokens.
		handler = new ReduceHandler() {
			public Object execute(Object[] os) {
				return os[1];
			}
		};
		bindReduceHandler(10, handler);

		handler = new ReduceHandler() {
			public Object execute(Object[] os) {
				return _fac.newAtom("{}");
			}
		};
		bindReduceHandler(15, handler);

		handler = new ReduceHandler() {
			public Object execute(Object[] os) {
				return _fac.newAtom(s(os, 0));
			}
		};
		bindReduceHandler(5, handler);

		bindReduceHandler(14, handler);

		// Both handlers wrap an argument list in a "{}" compound; they differ only in where that
		// list sits.
		handler = new ReduceHandler() {
			public Object execute(Object[] os) {
				return _fac.newCompound("{}", (L) os[1]);
			}
		};
		bindReduceHandler(17, handler);

		handler = new ReduceHandler() {
			public Object execute(Object[] os) {
				return _fac.newCompound("{}", (L) os[2]);
			}
		};
		bindReduceHandler(16, handler);

		// The functor comes from the fused name-and-parenthesis token, whose content is the bare
		// name.
		handler = new ReduceHandler() { // compound
			public Object execute(Object[] os) {
				return _fac.newCompound(s(os, 0), (L) os[1]);
			}
		};
		bindReduceHandler(9, handler);

		handler = new ReduceHandler() {
			public Object execute(Object[] os) {
				return _fac.newFloat(Double.parseDouble(s(os, 0)));
			}
		};
		bindReduceHandler(8, handler);

		// Integer.parseInt throws for literals outside int range, so 3000000000 fails to parse.
		handler = new ReduceHandler() {
			public Object execute(Object[] os) {
				return _fac.newInt(Integer.parseInt(s(os, 0)));
			}
		};
		bindReduceHandler(7, handler);

		handler = new ReduceHandler() {
			public Object execute(Object[] os) {
				return _fac.newList((L) os[1]);
			}
		};
		bindReduceHandler(18, handler);

		// A list with an explicit tail: the tail term follows the bar.
		handler = new ReduceHandler() {
			public Object execute(Object[] os) {
				return _fac.newList((L) os[1], t(os, 3));
			}
		};
		bindReduceHandler(19, handler);

		// A list built from the text of a string token.
		handler = new ReduceHandler() {
			public Object execute(Object[] os) {
				return _fac.newList(s(os, 0));
			}
		};
		bindReduceHandler(20, handler);

		handler = new ReduceHandler() {
			public Object execute(Object[] os) {
				return _fac.newVar(s(os, 0));
			}
		};
		bindReduceHandler(6, handler);

		// Infix: operands on either side of the operator token.
		handler = new ReduceHandler() {
			public Object execute(Object[] os) {
				return newBinaryOp(s(os, 1), t(os, 0), t(os, 2));
			}
		};
		bindReduceHandler(12, handler);

		handler = new ReduceHandler() {
			public Object execute(Object[] os) {
				return newUnaryOp(s(os, 1), t(os, 0), Op.Fixity.POSTFIX, false);
			}
		};
		bindReduceHandler(13, handler);

	}

}
