/*
 * Turns a sequence of strings into tokens, each string naming a terminal of the grammar. The
 * constructor reads the first string at once, so current() is valid before any next(). When the
 * strings run out, a single {eof} token follows, after which hasNext() is false.
 */
package tomato;

import java.util.Arrays;
import java.util.Iterator;

public final class IterableLexer implements Lexer
{
	private Grammar _g;
	private Iterator<String> _stringIt;
	private Token _current;
	private boolean _isDone;


	IterableLexer(Grammar g, Iterator<String> stringIt) {
		_g = g;
		_stringIt = stringIt;
		advance();
	}


	IterableLexer(Grammar g, Iterable<String> strings) {
		this(g, strings.iterator());
	}


	IterableLexer(Grammar g, String[] strings) {
		this(g, Arrays.asList(strings));
	}


	public Grammar grammar() {
		return _g;
	}


	public Token current() {
		return _current;
	}


	public boolean hasNext() {
		return !_isDone;
	}


	public Token next() {
		if (_isDone) throw new IllegalStateException();
		advance();
		return _current;
	}


	public void remove() {
		throw new UnsupportedOperationException();
	}


	private void advance() {
		if (_stringIt.hasNext()) {
			String s = _stringIt.next();
            Terminal t = _g.lookupTerminal(s);
			// Example: ["a","b"] gives a, b, then {eof}; an unknown string throws
			// IllegalTokenException.
			if (t == null) throw new IllegalTokenException(s);
			_current = new BasicToken(
                t.string(), s, t.code());
		} else {
			_current = new BasicToken(
				"{eof}", _g.lookupSymbol("{eof}").code());
			_isDone = true;
		}
	}

}
