/*
 * Turns characters into tokens for the Prolog grammar: variables, numbers, atoms (a name directly
 * followed by "(" becomes one token), operators found in the current Operators table, punctuation,
 * and the end-of-clause dot. A stack of booleans records, for each open bracket, whether a comma
 * inside is the ',' operator or an argument separator; brackets push and pop it. reset must run
 * before tokens are read; it sets the operator table and seeds the stack with true for top level.
 * At end of input one eof token is returned and null after that.
 */
package jap;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Stack;

import tomato.AbstractLexer;
import tomato.BasicToken;
import tomato.Grammar;
import tomato.LRTable;
import tomato.Terminal;
import tomato.Token;

/**
 * Prolog lexical analyzer.
 * Use reset() to associate the lexer to a reader and to initialize it.
 * In the case of reset(r) a default operator database is created.
 */
public class PrologLexer extends AbstractLexer {

	protected PrologGrammarHandler.Terminals _terminals;
	private int _eof;
	private Operators _ops;

	/**
	 * Top of the stack tells how a comma lexes here.
	 */
	private Stack<Boolean> _isCommaOp = new Stack<Boolean>();

	/**
	 * Set once the eof token has been handed out.
	 */
	private boolean _done;

	private static int[] SPECIAL_CHARS;
	static {
		char[] a = "#$&*+-./:<=>?@\\^`~".toCharArray();
		SPECIAL_CHARS = new int[a.length];
		for (int i = 0; i < a.length; i++) {
			SPECIAL_CHARS[i] = a[i];
		}
	}

	private static boolean isSpecialChar(int code) {
		for (int i = 0; i < SPECIAL_CHARS.length; i++) {
			if (SPECIAL_CHARS[i] == code)
				return true;
		}
		return false;
	}

	public PrologLexer(Grammar g) {
		super(2);
		_terminals = new PrologGrammarHandler.Terminals(g);
		_eof = g.eofSymbol().code();
	}

	/**
	 * Removes at most one comment per call; a '/' not followed by '*' is pushed back with its
	 * successor so it still lexes as a symbol.
	 */
	@Override
	protected void skipComments() {
		int c = read();
		if (c == -1)
			return;
		if (c == '%')
			skip('\n');
		else if (c == '/') {
			int c1 = read();
			if (c1 != '*') {
				unread(c1);
				unread(c);
				return;
			}
			while (true) {
				skip('*');
				do {
					c = read();
				} while (c == '*');
				if (c == -1)
					throw new RuntimeException("eof,c-comment");
				if (c == '/')
					break;
			}
		} else
			unread(c);
	}

	@Override
	public boolean reset(Reader r) {
		return reset(r, Operators.defaults());
	}

	/**
	 * Associates the lexer with a reader, using the given operators.
	 */
	public boolean reset(Reader r, Operators ops) {
		_ops = ops;
		_done = false;

		// At top level a comma is the ',' operator.
		_isCommaOp.clear();
		_isCommaOp.push(true);

		return super.reset(r);
	}

	@Override
	protected Token nextToken() {
		int c = nextSignificant();

		// Returns the eof token once, then null to end the token stream.
		if (c == -1) {
			if (!_done) {
				_done = true;
				return makeEofToken();
			} else {
				return null;
			}
		}

		if (c == '_' || Character.isUpperCase(c))
			return readVar(c);

		if (Character.isDigit(c))
			return readNumber(c);

		// A '-' directly followed by a digit starts a negative number where a term can start, so
		// "f(-1)" has -1 but "a-1" lexes as a, - and 1.
		if (c == '-' && !isAfterOperand()) {
			c = read();
			if (Character.isDigit(c))
				return readNumber(c, true);
			unread(c);
			c = '-';
		}

		if (Character.isLowerCase(c) || c == '\'') {
			String atom = readAtom(c);
			return makeAtomToken(atom);
		}

		// '(' and '{' push true because a comma there is the operator; '[' pushes false because
		// commas separate list elements; closers pop.
		switch (c) {
		case '(':
		case '{':
			pushIsCommaOp(true);
			break;
		case ')':
		case ']':
		case '}':
			popIsCommaOp();
			break;
		case '[':
			pushIsCommaOp(false);
			break;
		}

		if (c == '(')
			return makeToken(_terminals._LP, "(");
		if (c == ')')
			return makeToken(_terminals._RP, ")");
		if (c == '{')
			return makeToken(_terminals._LCURLY, "{");
		if (c == '}') {
			c = read();
			if (c == '(') {
				// The '}' was already popped above; "}(" opens an argument list, as after an
				// atom, so commas inside separate arguments.
				pushIsCommaOp(false);
				return makeToken(_terminals._RCURLY_LP, "}(");
			} else {
				unread(c);
				return makeToken(_terminals._RCURLY, "}");
			}
		}
		if (c == '[') {
			// "[]" is an atom, so the entry pushed for '[' is popped again; makeAtomToken may then
			// push one if "(" follows.
			c = read();
			if (c == ']') {
				popIsCommaOp();
				return makeAtomToken("[]");
			} else {
				unread(c);
				return makeToken(_terminals._LB, "[");
			}
		}
		if (c == ']')
			return makeToken(_terminals._RB, "]");

		// '|' is an operator only if the table defines it; otherwise it is the list bar.
		if (c == '|') {
			if (_ops.isOperator("|"))
				return makeOpToken("|");
			else
				return makeToken(_terminals._VBAR, "|");
		}

		if (c == '!') {
			return makeAtomToken("!");
		}

		if (c == ',') {
			if (isCommaOp())
				return makeOpToken(",");
			else
				return makeToken(_terminals._COMMA, ",");
		}

		if (c == ';') {
			if (_ops.isOperator(";"))
				return makeOpToken(";");
			else
				return makeAtomToken(";");
		}

		// A dot ends a clause only before whitespace or end of input; otherwise it joins the
		// symbol-char run, as in "=..".
		if (c == '.') {
			int c1 = read();
			if (c1 == -1 || Character.isWhitespace(c1))
				return makeToken(_terminals._DOTSPACE, ".");
			else {
				unread(c1);
			}
		}

		// Symbol chars are read as a maximal run, so in "a:-b" the text ":-" becomes one token.
		if (isSpecialChar(c)) {
			String s = readSpecialString(c);
			if (_ops.isOperator(s))
				return makeOpToken(s);
			else
				return makeAtomToken(s);
		}

		if (c == '"')
			return readStringToken();

		throw new RuntimeException("unrecognized token " + (char) c);
	}
	/**
	 * Only an immediate "(" fuses with the name, so "f(" starts arguments but "f (" does not; the
	 * false pushed makes commas separate those arguments.
	 */
	private Token makeAtomToken(String atom) {
		int c = read();
		if (c == '(') {
			pushIsCommaOp(false);
			return makeToken(_terminals._ATOM_LP, atom);
		}

		unread(c);
		if (isOperator(atom))
			return makeOpToken(atom);
		else
			return makeToken(_terminals._ATOM, atom);
	}

	private Token makeOpToken(String op) {
		return new OpToken(_terminals._OP, op);
	}

	/**
	 * Uses the grammar's eof code so the parser can accept the end.
	 */
	protected Token makeEofToken() {
		return new BasicToken("eof", "", _eof);
	}

	private static Token makeToken(Terminal t, String content) {
		return new BasicToken(t.string(), content, t.code());
	}

	private Token readVar(int c) {
		StringBuilder s = new StringBuilder(20);

		do {
			s.append((char) c);
			c = read();
		} while (c != -1 && Character.isJavaIdentifierPart(c));
		unread(c);

		return makeToken(_terminals._VAR, s.toString());
	}

	private StringBuilder readInt(int c, boolean neg) {
		StringBuilder s = new StringBuilder(20);
		if (neg)
			s.append('-');

		do {
			s.append((char) c);
			c = read();
		} while (c != -1 && Character.isDigit(c));
		unread(c);

		return s;
	}

	private Token readNumber(int c) {
		return readNumber(c, false);
	}

	/**
	 * A float needs a digit after the dot: in "X is 1." the dot is pushed back and "1" is an INT,
	 * while "1.5" is a FLOAT.
	 */
	private Token readNumber(int c, boolean neg) {
		StringBuilder s = readInt(c, neg);
		c = read();
		if (c == '.') {
			int c1 = read();
			if (Character.isDigit(c1)) {
				s.append(".").append(readInt(c1, false));
				return makeToken(_terminals._FLOAT, s.toString());
			}
			unread(c1);
		}
		unread(c);
		return makeToken(_terminals._INT, s.toString());
	}

	private String readSpecialString(int c) {
		StringBuilder s = new StringBuilder(20);

		do {
			s.append((char) c);
			c = read();
		} while (c != -1 && isSpecialChar(c));
		unread(c);

		return s.toString();
	}

	private String readAtom(int c) {
		if (c == '\'')
			return readQFunctor();

		StringBuilder s = new StringBuilder(20);

		do {
			s.append((char) c);
			c = read();
		} while (c != -1 && Character.isJavaIdentifierPart(c));
		unread(c);

		return s.toString();
	}

	/**
	 * The closing quote ends the atom and is left out; a backslash starts an escape read by
	 * readCharEscape.
	 */
	private String readQFunctor() {
		StringBuilder s = new StringBuilder(20);

		while (true) {
			int c = read();

			if (c == '\'')
				break;

			if (c == -1)
				throw new RuntimeException("unclosed quoted atom");

			if (c == '\\')
				c = readCharEscape();

			s.append((char) c);
		}

		return s.toString();
	}

	private Token readStringToken() {
		StringBuilder s = new StringBuilder(20);

		while (true) {
			int c = read();
			if (c == '"')
				break;
			if (c == '\\')
				c = readCharEscape();
			else if (c == -1)
				throw new RuntimeException("unclosed string: " + s);
			s.append((char) c);
		}
		return makeToken(_terminals._STRING, s.toString());
	}

	/**
	 * True when the last token ends a term: an atom, variable, number, string or closing bracket.
	 */
	private boolean isAfterOperand() {
		// With no token read yet the result is false, so a '-' directly followed by a digit at the
		// very start is read as a negative number.
		Token t = current();
		if (t == null)
			return false;
		int code = t.code();
		return code == _terminals._ATOM.code() || code == _terminals._VAR.code()
				|| code == _terminals._INT.code() || code == _terminals._FLOAT.code()
				|| code == _terminals._STRING.code() || code == _terminals._RP.code()
				|| code == _terminals._RB.code() || code == _terminals._RCURLY.code();
	}

	boolean isOperator(String f) {
		return _ops.isOperator(f);
	}

	/**
	 * Prints the tokens read from standard input, using the grammar table from the resource.
	 */
	public static void main(String[] args) throws Exception {
		LRTable lrtab = LRTable.load(PrologLexer.class.getResourceAsStream("/jap/_prolog.tom"));
		PrologLexer lexer = new PrologLexer(lrtab.grammar());
		try {
			lexer.reset(new InputStreamReader(System.in));
			for (Token t : lexer)
				System.out.print(t + " ");
		} catch (Exception ex) {
			System.err.println(ex);
		}
	}

	Operators getOps() {
		return _ops;
	}

	void pushIsCommaOp(boolean b) {
		_isCommaOp.push(b);
	}

	void popIsCommaOp() {
		_isCommaOp.pop();
	}

	private boolean isCommaOp() {
		return _isCommaOp.peek();
	}

}
