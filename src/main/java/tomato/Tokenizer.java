package tomato;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;

public class Tokenizer
{
	public static final int TT_EOF			= -1;
	public static final int TT_UNDEFINED	= 0;    // nada de lo anteriormente expuesto
	public static final int TT_ID			= 1;    // id de terminal o rhsymbol
	public static final int TT_ARROW		= 2;    // ->
	public static final int TT_OR			= 3;    // |
	public static final int TT_DOT			= 4;    // .
	public static final int TT_CHAR			= 5;    // 'c'
	public static final int TT_STRING		= 6;    // "..."
	public static final int TT_CODEBLOCK	= 7;    // {...}
	public static final int TT_PERCENT	    = 8;    // %
    public static final int TT_CHAR_RANGE   = 9;    // 'a'-'z'

	private PushbackReader	reader;
	private String 			id;
	private String 			str;
    private char            ch;
    private char[]          chRange = new char[2];
	private int 			ttype;
	private int 			ln;					        // actual line number


	public Tokenizer(Reader reader, int startLineNum) {
		// two chars: a '/' that starts no comment is pushed back after the char read past it
		this.reader = new PushbackReader(reader, 2);
		ttype = TT_UNDEFINED;
		ln = startLineNum;
	}


	public Tokenizer(Reader reader) {
		this(reader, 1);
	}


	public int nextToken() throws IOException
	{
		int c = firstSignificant();

		if (c == -1) {	                                // EOF
			ttype = TT_EOF;
		} else if (Character.isJavaIdentifierStart((char)c)) {  // id
			id = readId(c);
			ttype = TT_ID;
		} else if (c == '.') {	                                // .
			ttype = TT_DOT;
		} else if (c == '|') {	                                // |
			ttype = TT_OR;
		} else if (c == '-') {	                                // ->
			if (reader.read() == '>') {
				ttype = TT_ARROW;
			} else {
				ttype = TT_UNDEFINED;
			}
		} else if (c == '\'') {	                                // 'c'
            ch = readChar();
            // Whitespace and comments may sit between a char literal and the '-' of a range, so
            // 'a' - 'z' is read the same as 'a'-'z'.
            c = firstSignificant();
            if (c == '-') {                 // 'a'-'z'
                c = firstSignificant();
                if (c != '\'') throw new TokenizerException("Incomplete character range");
                chRange[0] = ch;
                chRange[1] = readChar();
                // Example: 'z'-'a' throws, since 'z' is above 'a'.
                if (chRange[0] > chRange[1]) throw new TokenizerException("Ill-formed character range: From is bigger than To");
                ttype = TT_CHAR_RANGE;
            } else {                        // 'a'
                // This is not a range: the significant char just read belongs to the next token,
                // so it is pushed back.
                if (c != -1) reader.unread(c);
                ttype = TT_CHAR;
            }
		} else if (c == '"') {			                        // "..."
			str = readString();
			ttype = TT_STRING;
		} else if (c == '{') {			                        // {..}
			str = readCodeBlock();
			ttype = TT_CODEBLOCK;
		} else if (c == '%') {                                  // %
            ttype = TT_PERCENT;
        } else {
			ttype = TT_UNDEFINED;
        }

		return ttype;
	}


	public String lastId() {
		return id;
	}


	public String lastString() {
		return str;
	}


    public char lastChar() {
        return ch;
    }


    public char[] lastCharRange() {
        return chRange;
    }


	public int tokenType() {
		return ttype;
	}


	public int lineNumber() {
		return ln;
	}


	private int firstSignificant() throws IOException
	{
		int c;
		// The label lets the end of a block comment resume the outer loop and keep skipping.
		a:
		while ((c = reader.read()) != -1) {
			if (Character.isWhitespace((char)c)) {
				if (c == '\n') ln++;
				continue;
			} else if (c == '#') {
				while ((c = reader.read()) != -1) {
					if (c == '\n') {
						ln++;
						break;
					}
				}
				// End of input inside a # comment ends the scan with -1.
				if (c == -1) return c;
				continue;
			} else if (c != '/') {
                break;
            }
            int c1 = reader.read();
            int startLn = ln;
            if (c1 == '*') {
                int state = 0;
                for (;;) {
                    c = reader.read();
                    if (c == '\n') {
                        ln++;
                        continue;
                    } else if (c == -1) {
                        throw new TokenizerException("Unclosed comment starting at line " + startLn);
                    }
                    if (state == 0) {
                        if (c == '*') state = 1;
                    } else {            // state == 1
                        if (c == '/') continue a;
                        if (c != '*') state = 0;
                    }
                }
			} else {
                // A lone '/' is returned as c with its follower given back, so nextToken
                // classifies it as TT_UNDEFINED.
                if (c1 != -1) reader.unread(c1);
                break;
            }
		}
		return c;
	}


	private String readId(int c) throws IOException
	{
		StringBuffer sb = new StringBuffer();
		sb.append((char)c);
		while ((c = reader.read()) != -1) {
			// The first non-identifier char is pushed back so that the next token starts with it.
			if (Character.isJavaIdentifierPart((char)c) == false) {
				reader.unread(c);
				break;
			}
			sb.append((char)c);
		}
		return sb.toString();
	}


	class TokenizerException extends RuntimeException
	{
		TokenizerException(String s) {
			// The message is prefixed with the Tokenizer's current line.
			super("@line " + ln + ": " + s);
		}
	}


	private static boolean isCharInRange(char c, char low, char high) {
		return c >= low && c <= high;
	}


	char readUnicode() throws IOException
	{
		final String err = "bad unicode escape sequence";

		char[] chars = new char[4];

		try {
			// End of input reads as -1, which casts to a char that fails the hex-digit check
			// below.
			chars[0] = (char)reader.read();
			chars[1] = (char)reader.read();
			chars[2] = (char)reader.read();
			chars[3] = (char)reader.read();
		} catch (Exception ex) {
			throw new TokenizerException(err);
		}

		for (int i=0; i<4; ++i) {
			char c = chars[i];
			if (!isCharInRange(c, '0', '9') && !isCharInRange(c, 'A', 'F') && !isCharInRange(c, 'a', 'f')) {
				throw new TokenizerException(err);
			}
		}

		int codePoint = Integer.valueOf(new String(chars), 16);

		// Code points not assigned in Unicode are rejected.
		if (Character.isDefined(codePoint) == false) throw new TokenizerException(err);

		return (char)codePoint;
	}


	private char readEscape() throws IOException
	{
		switch (reader.read()) {
			case 'n':	return '\n';
			case 'r':	return '\r';
			case 't':	return '\t';
			case '\'':	return '\'';
			case '\"':	return '\"';
			case '\\':	return '\\';
			// Only these seven escapes are accepted; anything else throws.
			case 'u':	return readUnicode();
			default:	throw new TokenizerException("unknown escape sequence");
		}
	}


	private char readChar() throws IOException
	{
        int b = reader.read();
		if (b == -1) throw new TokenizerException("unterminated character literal");
		char c = (char)b;
		if (c != '\\') c = (char)b;
		else c = readEscape();
		// The literal must close right after its one char or escape, so 'ab' throws.
		if (reader.read() != '\'') throw new TokenizerException("malformed character literal");
		return c;
	}


	private String readString() throws IOException
	{
		StringBuilder sb = new StringBuilder();
		int b;
		while ((b = reader.read()) != -1) {
            char c = (char)b;
			if (c == '"') return sb.toString();
			// Newlines inside a string are kept in its content and still counted.
			if (c == '\n') ln++;
			if (c == '\\') c = readEscape();
			sb.append(c);
		}
		throw new TokenizerException("unterminated string literal");
	}


	private String readCodeBlock() throws IOException
	{
		StringBuilder sb = new StringBuilder();
		int b = reader.read();
		boolean doubleBrackets = false;
		// A second '{' starts a double-bracketed block that only "}}" ends, so single braces can
		// appear inside it.
		if (b == '{') {
			doubleBrackets = true;
		} else {
			reader.unread(b);
		}
		while ((b = reader.read()) != -1) {
            char c = (char)b;
			if (c == '}') {
				// Example: {f{x}} ends at the first '}', giving f{x, while {{ f{x} }} gives " f{x}
				// " with both spaces.
				if (!doubleBrackets) {
					return sb.toString();
				} else {
					if (((b=reader.read()) == '}')) {
						return sb.toString();
					} else {
						// The char after a lone '}' is given back, and the '}' is kept as content.
						reader.unread(b);
					}
				}
			}
			if (c == '\n') ++ln;
			sb.append(c);
		}
		throw new TokenizerException("unterminated code-block");
	}


	Reader getReader()
	{
		return reader;
	}

}
