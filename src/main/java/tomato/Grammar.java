/*
 * Holds a grammar's symbols and productions, each numbered by its position in its own list, which
 * becomes its code or id. Terminals are found by their string, so adding a string twice returns
 * the first terminal, while nonterminals are added without any check. Both kinds share one map for
 * lookupSymbol.
 */
package tomato;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Grammar implements Serializable
{
	final List<Production> _productions = new ArrayList<Production>();
	final List<Terminal> _terminals = new ArrayList<Terminal>();
	final List<Nonterminal> _nonterminals = new ArrayList<Nonterminal>();
	private final Map<String, Terminal> _terminalsByString = new HashMap<String, Terminal>();
	private final Map<String, Symbol> _symbols = new HashMap<String, Symbol>();
	Terminal _eof;
	Production _start;   // the augmented rule S' -> S {eof}
	private int _maxRhsLength;


	/**
	 * A repeated string returns the existing terminal unchanged, and the name and named flag given
	 * this time are ignored.
	 */
	Terminal addTerminal(String name, String string, boolean named) {
		Terminal t = _terminalsByString.get(string);
		if (t == null) {
			t = new Terminal(name, string, named, _terminals.size());
			_terminals.add(t);
			_terminalsByString.put(string, t);
			_symbols.put(string, t);
		}
		return t;
	}


	/**
	 * Adding a name that already exists makes a second nonterminal with a new code and points the
	 * symbol map at the newer one.
	 */
	Nonterminal addNonterminal(String name) {
		Nonterminal n = new Nonterminal(name, _nonterminals.size());
		_nonterminals.add(n);
		_symbols.put(name, n);
		return n;
	}


	Production addProduction(Nonterminal lhs, List<Symbol> rhs) {
		Production p = new Production(_productions.size(), lhs, rhs);
		_productions.add(p);
		// Tracks the longest right-hand side added so far; an empty rhs leaves it unchanged.
		_maxRhsLength = Math.max(_maxRhsLength, rhs.size());
		return p;
	}


	public Production production(int id) {
		return _productions.get(id);
	}


	public int maxRhsLength() {
		return _maxRhsLength;
	}


	public Terminal lookupTerminal(String s) {
		return _terminalsByString.get(s);
	}


	public Symbol lookupSymbol(String s) {
		return _symbols.get(s);
	}


	public Symbol eofSymbol() {
		return _eof;
	}


	public Iterator<Terminal> terminals() {
		return _terminals.iterator();
	}

}
