/*
 * Unchecked, so CharLexer.next can throw it for unmapped chars.
 */
package tomato;

public class IllegalTokenException extends RuntimeException
{
	public IllegalTokenException(String msg) {
		super(msg);
	}

}
