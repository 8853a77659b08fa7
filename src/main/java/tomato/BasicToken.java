package tomato;

public class BasicToken implements Token
{
	private final String _name;
	private final String _content;
	private final int _code;


	public BasicToken(String name, String content, int code) {
		_name = name;
		_content = content;
		_code = code;
	}


	public BasicToken(String name, int code) {
		this(name, name, code);
	}


	public int code() {
		return _code;
	}


	public CharSequence content() {
		return _content;
	}


	public String name() {
		return _name;
	}


	/**
	 * The content, or the name when the content is empty (the end of input).
	 */
	public String toString() {
		return _content.length() == 0 ? _name : _content;
	}

}
