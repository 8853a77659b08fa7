package tomato;

import java.util.Iterator;

public interface Lexer extends Iterator<Token>
{
	/**
	 * The token the parser looks at; next() advances and returns the new current token.
	 */
	Token current();
}
