/*
 * Holds one grammar rule: a numbered left-hand nonterminal and its right-hand symbol list.
 * reduce() passes the args array to an optional ReduceHandler that builds the rule's value.
 */
package tomato;

import java.io.Serializable;
import java.util.List;

public class Production implements Serializable
{
	final int _id;
	final Nonterminal _lhs;
	final List<Symbol> _rhs;
	private ReduceHandler _handler;


	Production(int id, Nonterminal lhs, List<Symbol> rhs) {
		_id = id;
		_lhs = lhs;
		_rhs = rhs;
	}


	public Nonterminal lhs() {
		return _lhs;
	}


	public List<Symbol> rhs() {
		return _rhs;
	}


	public void setReduceHandler(ReduceHandler handler) {
		_handler = handler;
	}


	/**
	 * The bound handler's result, or null when no handler is bound.
	 */
	public Object reduce(Object[] args) {
		return _handler == null ? null : _handler.execute(args);
	}


	public String toString() {
		// For lhs A and rhs [b, c] this gives "A -> b c"; an empty rhs gives "A ->".
		StringBuilder s = new StringBuilder().append(_lhs).append(" ->");
		for (Symbol sym : _rhs) s.append(' ').append(sym);
		return s.toString();
	}

}
