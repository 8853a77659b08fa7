package tomato;

import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;

/**
 * A lexer for character grammars: each char is the one-character terminal it stands for. A
 * subclass may take over chars in handleChar, with handlers set up for named terminals in
 * initHandler.
 */
public class CharLexer implements Lexer
{
	protected Grammar _g;
	protected Terminal[] _charMap;
	protected Reader _reader;
	protected Token _current;
	protected Token _eof;
	protected int _charPos;
	protected int _lineNum;


	public CharLexer(Grammar g) {
		setGrammar(g, 256);
	}


	protected void setGrammar(Grammar g, int alphaSize) {
		_g = g;
		_eof = new BasicToken("{eof}", "", g.eofSymbol().code());
		for (Terminal t : g._terminals) {
			if (!t._named && t.string().length() == 1) alphaSize = Math.max(alphaSize, t.string().charAt(0) + 1);
		}
		_charMap = new Terminal[alphaSize];
		Iterator<Terminal> it = g.terminals();
		while (it.hasNext()) {
			Terminal t = it.next();
			if (t._named) initHandler(t);
			else if (t.string().length() == 1) _charMap[t.string().charAt(0)] = t;
		}
	}


	/**
	 * Sets up the handling of a named terminal; true when handled.
	 */
	protected boolean initHandler(Terminal term) {
		return false;
	}


	/**
	 * Makes the token for c and sets it as current; true when done.
	 */
	protected boolean handleChar(int c) {
		return false;
	}


	protected int read() {
		try {
			int c = _reader.read();
			if (c == '\n') {
				++_lineNum;
				_charPos = 0;
			} else if (c != -1) {
				++_charPos;
			}
			return c;
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}


	public void reset(Reader reader) {
		_reader = reader;
		_lineNum = 1;
		_charPos = 0;
		next();
	}


	public Token current() {
		return _current;
	}


	public boolean hasNext() {
		return _current != _eof;
	}


	public Token next() {
		int c = read();
		if (c == -1) return _current = _eof;
		if (handleChar(c)) return _current;
		Terminal t = c < _charMap.length ? _charMap[c] : null;
		if (t == null) throw new IllegalTokenException("illegal char '" + (char)c + "'");
		return _current = new BasicToken(t.string(), String.valueOf((char)c), t.code());
	}


	public int lineNumber() {
		return _lineNum;
	}


	public int charPos() {
		return _charPos;
	}

}
