package tomato;

/**
 * A terminal: named (an identifier such as _ATOM), a quoted character or string, or {eof}.
 * toString() gives the name, or the text in its quotes; string() gives the name or the bare text.
 */
public class Terminal extends Symbol
{
	final String _string;
	final boolean _named;


	Terminal(String name, String string, boolean named, int code) {
		super(name, code);
		_string = string;
		_named = named;
	}


	public String string() {
		return _string;
	}

}
