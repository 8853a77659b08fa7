package tomato;

import java.io.Serializable;

/**
 * A grammar symbol. Terminal codes index the action table, nonterminal codes the goto table.
 */
public abstract class Symbol implements Serializable
{
	final String _name;
	final int _code;


	Symbol(String name, int code) {
		_name = name;
		_code = code;
	}


	public int code() {
		return _code;
	}


	public String toString() {
		return _name;
	}

}
