package tomato;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds a Grammar from grammar text: rules "lhs -> symbols | symbols ." where an identifier that
 * is some rule's left-hand side is a nonterminal and any other one a named terminal. Production
 * ids follow the written alternatives; the productions of character ranges and the augmented rule
 * S' -> S {eof} come after them.
 */
public class GrammarBuilder
{
	/**
	 * One symbol as written: the Tokenizer's token type with its text or range.
	 */
	private static final class Written {
		final int _type;
		final String _text;
		final char _from, _to;

		Written(int type, String text, char from, char to) {
			_type = type;
			_text = text;
			_from = from;
			_to = to;
		}
	}


	/**
	 * The value of a range production is the character token it reads.
	 */
	private static final class PassThrough implements ReduceHandler {
		public Object execute(Object[] args) {
			return args[0];
		}
	}


	public static Grammar build(Reader grammarText) throws IOException {
		Tokenizer tk = new Tokenizer(grammarText);
		Set<String> lhsNames = new LinkedHashSet<String>();
		List<String> altLhs = new ArrayList<String>();
		List<List<Written>> altRhs = new ArrayList<List<Written>>();

		while (tk.nextToken() != Tokenizer.TT_EOF) {
			if (tk.tokenType() != Tokenizer.TT_ID) throw tk.new TokenizerException("rule name expected");
			String lhs = tk.lastId();
			lhsNames.add(lhs);
			if (tk.nextToken() != Tokenizer.TT_ARROW) throw tk.new TokenizerException("'->' expected");
			List<Written> rhs = new ArrayList<Written>();
			for (boolean ruleDone = false; !ruleDone; ) {
				switch (tk.nextToken()) {
				case Tokenizer.TT_ID:
					rhs.add(new Written(Tokenizer.TT_ID, tk.lastId(), '\0', '\0'));
					break;
				case Tokenizer.TT_CHAR:
					rhs.add(new Written(Tokenizer.TT_STRING, String.valueOf(tk.lastChar()), '\0', '\0'));
					break;
				case Tokenizer.TT_STRING:
					rhs.add(new Written(Tokenizer.TT_STRING, tk.lastString(), '\0', '\0'));
					break;
				case Tokenizer.TT_CHAR_RANGE:
					char[] range = tk.lastCharRange();
					rhs.add(new Written(Tokenizer.TT_CHAR_RANGE, null, range[0], range[1]));
					break;
				case Tokenizer.TT_CODEBLOCK:
					break;
				case Tokenizer.TT_DOT:
					ruleDone = true;
					// fall through
				case Tokenizer.TT_OR:
					altLhs.add(lhs);
					altRhs.add(rhs);
					rhs = new ArrayList<Written>();
					break;
				default:
					throw tk.new TokenizerException("unexpected symbol in rule " + lhs);
				}
			}
		}
		if (lhsNames.isEmpty()) throw new IllegalArgumentException("grammar has no rules");

		Grammar g = new Grammar();
		for (String name : lhsNames) g.addNonterminal(name);
		List<Nonterminal> ranges = new ArrayList<Nonterminal>();
		List<char[]> rangeChars = new ArrayList<char[]>();
		for (int i = 0; i < altLhs.size(); ++i) {
			List<Symbol> rhs = new ArrayList<Symbol>();
			for (Written w : altRhs.get(i)) {
				if (w._type == Tokenizer.TT_ID) {
					Symbol s = lhsNames.contains(w._text) ? g.lookupSymbol(w._text) : null;
					rhs.add(s != null ? s : g.addTerminal(w._text, w._text, true));
				} else if (w._type == Tokenizer.TT_STRING) {
					rhs.add(literal(g, w._text));
				} else {
					String name = "'" + w._from + "'-'" + w._to + "'";
					Symbol s = g.lookupSymbol(name);
					if (s == null) {
						s = g.addNonterminal(name);
						ranges.add((Nonterminal)s);
						rangeChars.add(new char[] {w._from, w._to});
					}
					rhs.add(s);
				}
			}
			g.addProduction((Nonterminal)g.lookupSymbol(altLhs.get(i)), rhs);
		}
		for (int i = 0; i < ranges.size(); ++i) {
			for (char c = rangeChars.get(i)[0]; c <= rangeChars.get(i)[1]; ++c) {
				List<Symbol> rhs = new ArrayList<Symbol>();
				rhs.add(literal(g, String.valueOf(c)));
				g.addProduction(ranges.get(i), rhs).setReduceHandler(new PassThrough());
			}
		}
		g._eof = g.addTerminal("{eof}", "{eof}", false);
		List<Symbol> startRhs = new ArrayList<Symbol>();
		startRhs.add(g.lookupSymbol(lhsNames.iterator().next()));
		startRhs.add(g._eof);
		g._start = g.addProduction(g.addNonterminal("{start}"), startRhs);
		return g;
	}


	private static Terminal literal(Grammar g, String text) {
		char q = text.length() == 1 ? '\'' : '"';
		return g.addTerminal(q + text + q, text, false);
	}


	/**
	 * A terminal's toString() as the grammar text writes it: quoted text gets its escapes back.
	 */
	public static String terminalAsString(String s) {
		if (s == null || s.length() < 2 || (s.charAt(0) != '\'' && s.charAt(0) != '"')) return s;
		char q = s.charAt(0);
		StringBuilder sb = new StringBuilder().append(q);
		for (int i = 1; i < s.length() - 1; ++i) {
			char c = s.charAt(i);
			switch (c) {
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			case '\\': sb.append("\\\\"); break;
			default:
				if (c == q) sb.append('\\');
				sb.append(c);
			}
		}
		return sb.append(q).toString();
	}

}
