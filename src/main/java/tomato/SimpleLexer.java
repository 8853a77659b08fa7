/*
 * Character-driven lexer built on CharLexer. Each input char is offered to a linked list of
 * CharHandler objects, and the first one that returns a token decides the result. Handlers come
 * from grammar terminals by reflection, or are added explicitly for whitespace, line comments and
 * two-char tokens. Reads go through a PushbackReader, so a handler can read one char too far, give
 * it back with unread, and have the column rewound with it.
 */
package tomato;

import java.io.EOFException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.io.Reader;

public class SimpleLexer extends CharLexer
{
	int _lastCharPos = -1;
	PushbackReader _pbReader;
	CharHandler _handlers;    // a linked-list of handlers


	static private String _charHandlerClassPrefix;


	static {
		// A terminal whose string is _ID resolves to the nested class
		// tomato.SimpleLexer$CharHandler$_ID.
		_charHandlerClassPrefix = CharHandler.class.getName() + "$";
	}


    public abstract static class CharHandler
	{
		Terminal                _term;
		PushbackReader          _pbReader;
		protected SimpleLexer   _lexer;
		CharHandler             next;


		/**
		 * @return a valid Token or null
		 */
		public abstract Token getToken(int c);


		/**
		 * _term must be set first, as initHandler and addTwoCharTokenHandler do.
		 */
		Token token(CharSequence s) {
			return new BasicToken(_term.string(), s.toString(), _term.code());
		}


		static class _SQ_STRING extends QString {
			_SQ_STRING() {
				super('\'');
			}
		}


		// a quoted-string that supports escaped chars
		static class _DQ_STRING extends CharHandler {

			public Token getToken(int c) {

				if (c != '"') return null;

				StringBuilder sb = new StringBuilder();
				for (;;) {
					// readNoEof throws at end of input, so an unclosed string fails instead of
					// looping.
					c = _lexer.readNoEof('"');
					if (c == '\\') {
						// An escaped quote is stored bare; any other escape keeps its backslash
						// for Strings.unescapeCString.
						int c2 = _lexer.readNoEof('"');
						if (c2 == '"') sb.append('"');
						else sb.append('\\').append((char)c2);
					} else if (c == '"') {
						break;
					} else {
						sb.append((char)c);
					}
				}
				return token(Strings.unescapeCString(sb.toString()));
			}
		}


		static class _ID extends CharHandler {

			public Token getToken(int c) {

				if (c == '_' || Character.isLetter(c)) {
					StringBuilder sb = new StringBuilder();
					do {
						sb.append((char)c);
						// Example: on "foo1 +" the loop collects f, o, o, 1 and stops at the
						// space, which is unread so that the next token starts there.
						c = _lexer.read();
					} while (Character.isLetterOrDigit(c) || c == '_');
					_lexer.unread(c);
					return token(sb);
				} else {
					return null;
				}
			}
		}


		static class _INT extends CharHandler {

			public Token getToken(int c) {

				if (Character.isDigit(c)) {
					StringBuilder sb = new StringBuilder();
					do {
						sb.append((char)c);
						c = _lexer.read();
					} while (Character.isDigit(c));
					_lexer.unread(c);
					return token(sb);
				} else {
					return null;
				}
			}
		}

	}


	public static class QString extends CharHandler {
		int _begin;
		int _end;


		QString(int begend) {
			this(begend, begend);
		}


		QString(int begin, int end) {
			this(begin, end, null);
		}


		public QString(int begin, int end, Terminal term) {
			_begin = begin;
			_end = end;
			_term = term;
		}


		public Token getToken(int c) {
			if (c != _begin) return null;
			StringBuilder sb = new StringBuilder();
			while ((c = _lexer.readNoEof(_end)) != _end) sb.append((char)c);
			return token(sb);
		}
	}


	public SimpleLexer(Grammar g) {
		super(g);
	}

	
	public SimpleLexer(Grammar g, Reader r) {
		super(g);
		reset(r);
	}


	public SimpleLexer addCharHandler(CharHandler ch) {
		// Handlers are prepended, so the one added last is tried first.
		ch.next = _handlers;
		_handlers = ch;
		return this;
	}


	@Override
	protected void setGrammar(Grammar g, int alphaSize) {
		// Cleared before the superclass setup so that handlers from an earlier grammar are not
		// kept.
		_handlers = null;
		super.setGrammar(g, alphaSize);
	}


	@Override
	protected boolean initHandler(Terminal term) {
		try {
			// On any failure, such as no nested class named after the terminal, the error is
			// printed and false is returned.
			CharHandler ch = (CharHandler)Class.forName(_charHandlerClassPrefix + term.string()).newInstance();
			ch._lexer = this;
			ch._term = term;
			addCharHandler(ch);
			return true;
		} catch (Exception ex) {
			System.err.println(ex);
			return false;
		}
	}


	public void reset(Reader reader) {
		// super reads from this pushback reader, so unread chars are read again; its default
		// buffer holds one char.
		super.reset(_pbReader = new PushbackReader(reader));
	}


	protected int read() {
		// saved before the read, so unreading a newline gets back the column before it
		_lastCharPos = _charPos;
		return super.read();
	}


	private int readNoEof(int cClose) {
		_lastCharPos = _charPos;
		int c = super.read();
		if (c == -1) throw new RuntimeException(new EOFException("unexpected eof while looking for '" + (char)cClose + "'"));
		return c;
	}


	private void unread(int c) {
		// End of input is never pushed back, and the column stays unchanged.
		if (c == -1) return;
		try {
			_pbReader.unread(c);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
		// Only one newline's previous column is remembered, so _lastCharPos is cleared after use.
		if (c == '\n') {
			_charPos = _lastCharPos;
			_lastCharPos = -1;
		} else {
			--_charPos;
		}
	}


	protected boolean handleChar(int c) {
		// Stops at the first handler that returns a token; false means no handler matched c.
		for (CharHandler ch=_handlers; ch!=null; ch= ch.next) {
			Token t = ch.getToken(c);
			if (t != null) {
				_current = t;
				return true;
			}
		}
		return false;
	}



	private class WhitespaceEater extends CharHandler {

		public Token getToken(int c) {
			if (Character.isWhitespace(c)) {
				// Skips the whole run of whitespace, then calls next() so that the token after the
				// whitespace is returned, or _eof at end of input.
				while (Character.isWhitespace(c = SimpleLexer.this.read())) {}
				if (c == -1) return _eof;
				SimpleLexer.this.unread(c);
				return SimpleLexer.this.next();
			} else {
				return null;
			}

		}

	}


	private class LineCommentHandler extends CharHandler {
		int _initChar;


		LineCommentHandler(int initChar) {
			_initChar = initChar;
		}


		public Token getToken(int c) {
			if (_initChar == c) {
				// Consumes up to and including the newline, which is not unread.
				while ((c = SimpleLexer.this.read()) != '\n' && c != -1) {}
				if (c == -1) return _eof;
				return SimpleLexer.this.next();
			} else {
				return null;
			}
		}
	}


	private class TwoCharTokenHandler extends CharHandler {
		int _first;
		int _second;
		String _string;


		TwoCharTokenHandler(int first, int second) {
			_first = first;
			_second = second;
			_string = new String(new char[] {(char)_first, (char)_second});
		}


		public Token getToken(int c) {
			if (_first == c) {
				int c2 = SimpleLexer.this.read();
				if (c2 == _second) {
					return token(_string);
				} else {
					// On a mismatch the second char is given back and null is returned, so later
					// handlers still see c.
					SimpleLexer.this.unread(c2);
				}
			}
			return null;
		}
	}


	public void addWhitespaceEater() {
		addCharHandler(new WhitespaceEater());
	}


	public void addLineCommentHandler(int initCommentChar) {
		addCharHandler(new LineCommentHandler(initCommentChar));
	}


	public void addTwoCharTokenHandler(int firstChar, int secondChar, Terminal term) {
		CharHandler ch = new TwoCharTokenHandler(firstChar, secondChar);
		ch._term = term;
		addCharHandler(ch);
	}


	public static void main(String[] args) throws Exception {
		Grammar g = LRTable.newInstance(new FileReader(args[0])).grammar();
		SimpleLexer lexer = new SimpleLexer(g);
		lexer.addWhitespaceEater();
		lexer.reset(new InputStreamReader(System.in));
		while (true) {
			System.err.println(lexer.current());
			if (!lexer.hasNext()) return;
			lexer.next();
		}
	}

}
