/*
 * Reports a syntax error with the token that had no action and the terminals that did have one in
 * the parser's state.
 */
package tomato;

import java.util.List;

public class ParseException extends RuntimeException
{
	final Token token;
	final List<Terminal> expected;


	ParseException() {
		this(null, null);
	}


	ParseException(Token token, List<Terminal> expected) {
		this.token = token;
		this.expected = expected;
	}


	public String toString() {
		// Built by the no-argument constructor, so there is nothing to list.
		if (token == null) return getClass().toString();
		StringBuilder s = new StringBuilder();
		s.append("Parse error\n")
		 .append("    Got:\n        '").append(token.content()).append("' (").append(token.name()).append(")\n")
		 .append("    Expected one of:\n");
		for (Terminal t : expected) {
            String t1 = GrammarBuilder.terminalAsString(t.toString());
            s.append("        ").append(t1);
            String t2 = t.string();
			// The terminal's string() is added in parentheses only when it differs from the
			// GrammarBuilder form.
			if (t1 == null || !t1.equals(t2)) s.append(" (").append(t2).append(")");
			s.append("\n");
		}
		return s.toString();
	}

}
