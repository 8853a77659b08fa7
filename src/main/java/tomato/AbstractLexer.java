package tomato;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.util.Iterator;

/**
 * A lexer reading characters with pushback; subclasses make the tokens in nextToken().
 */
public abstract class AbstractLexer implements Lexer, Iterable<Token>
{
	private final int _pushbackSize;
	private PushbackReader _reader;
	private Token _current;
	private int _lineNum;
	private long _pos;     // characters read and not pushed back


	protected AbstractLexer(int pushbackSize) {
		_pushbackSize = pushbackSize;
	}


	/**
	 * Reads from r, from its first token on; false when there is nothing to parse.
	 */
	public boolean reset(Reader r) {
		_reader = new PushbackReader(r, _pushbackSize);
		_lineNum = 1;
		_current = nextToken();
		return _current != null;
	}


	/**
	 * The next token, or null when there are no more.
	 */
	protected abstract Token nextToken();


	/**
	 * Called where a comment may start: consumes it, or leaves the input as it was.
	 */
	protected void skipComments() {
	}


	/**
	 * The next char, or -1 at the end.
	 */
	protected int read() {
		try {
			int c = _reader.read();
			if (c == -1) return c;
			if (c == '\n') ++_lineNum;
			++_pos;
			return c;
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}


	protected void unread(int c) {
		if (c == -1) return;
		try {
			_reader.unread(c);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
		if (c == '\n') --_lineNum;
		--_pos;
	}


	/**
	 * Consumes the input up to and including c, or to the end.
	 */
	protected void skip(int c) {
		int c1;
		do {
			c1 = read();
		} while (c1 != c && c1 != -1);
	}


	/**
	 * Reads an escape sequence after its backslash and returns the char it stands for. Octal and
	 * hex codes may end with a backslash, as in Prolog.
	 */
	protected int readCharEscape() {
		int c = read();
		switch (c) {
		case 'n': return '\n';
		case 't': return '\t';
		case 'r': return '\r';
		case 'b': return '\b';
		case 'f': return '\f';
		case 'v': return 0x0B;
		case 'a': return 0x07;
		case 'e': return 0x1B;
		case '\\': case '\'': case '"': case '`': return c;
		case 'x': return readCode(read(), 16);
		default:
			if (c >= '0' && c <= '7') return readCode(c, 8);
			throw new RuntimeException("unknown escape sequence \\" + (char)c);
		}
	}


	private int readCode(int c, int radix) {
		int code = 0;
		int n = 0;
		for (; Character.digit(c, radix) >= 0; c = read(), ++n) code = code * radix + Character.digit(c, radix);
		if (n == 0) throw new RuntimeException("malformed escape sequence");
		if (c != '\\') unread(c);
		return code;
	}


	/**
	 * Skips whitespace and comments; returns the first other char, or -1 at the end.
	 */
	protected int nextSignificant() {
		while (true) {
			int c;
			do {
				c = read();
			} while (c != -1 && Character.isWhitespace(c));
			if (c == -1) return c;
			unread(c);
			long pos = _pos;
			skipComments();
			if (_pos == pos) return read();
		}
	}


	public Token current() {
		return _current;
	}


	public Token next() {
		return _current = nextToken();
	}


	public boolean hasNext() {
		return _current != null;
	}


	/**
	 * Yields the current token and the ones after it.
	 */
	public Iterator<Token> iterator() {
		return new Iterator<Token>() {
			Token _next = _current;

			public boolean hasNext() {
				return _next != null;
			}

			public Token next() {
				Token t = _next;
				_next = AbstractLexer.this.next();
				return t;
			}
		};
	}


	public int getLineNum() {
		return _lineNum;
	}

}
