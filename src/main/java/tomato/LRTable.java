/*
 * Builds the whole table in the constructor from a Grammar. Items are numbered in one flat range
 * per production, FIRST sets and nullability come from a fixed-point pass, and build() explores
 * states from the start kernel while it pushes lookaheads along the transitions. The arrays used
 * only while building are then dropped, so the table keeps just the grammar, the action cells and
 * the gotos. A parser reads actions(state, terminal) and gotoState(state, nonterminal).
 */
package tomato;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The LALR(1) parse table of a grammar. A cell of the action table holds shift actions (odd: state
 * a>>1), reduce actions (even: production a>>1) or accept (Integer.MAX_VALUE). A cell in conflict
 * keeps all its actions, the shift first; the parser chooses among them.
 */
public class LRTable implements Serializable
{
	private final Grammar _g;
	/**
	 * Indexed [state][terminal code]; after build every cell holds a list, and a cell with no
	 * action is IntList.EMPTY rather than null.
	 */
	private IntList[][] _actions;
	/**
	 * Indexed [state][nonterminal code], with -1 where there is no transition.
	 */
	private int[][] _gotos;

	// only used while building
	private transient int[] _itemProd, _itemDot, _prodItem;
	private transient boolean[] _nullable;
	private transient BitSet[] _first;
	/**
	 * Productions grouped by their left-hand-side code, so closure can find the items to add for
	 * the nonterminal after a dot.
	 */
	private transient List<Production>[] _prodsOf;


	/**
	 * A state while building: its kernel items and their lookaheads.
	 */
	private static final class State {
		/**
		 * Item numbers, sorted for every state except the start state, whose kernel has a single
		 * item; their text is the key that merges states.
		 */
		final int[] _kernel;
		/**
		 * _la[i] holds the lookaheads of _kernel[i] and only ever grows.
		 */
		final BitSet[] _la;

		State(int[] kernel) {
			_kernel = kernel;
			_la = new BitSet[kernel.length];
			for (int i = 0; i < kernel.length; ++i) _la[i] = new BitSet();
		}
	}


	public static LRTable newInstance(Reader grammarText) throws IOException {
		return new LRTable(GrammarBuilder.build(grammarText));
	}


	/**
	 * Reads the grammar text from the stream and builds its table.
	 */
	public static LRTable load(InputStream is) throws IOException {
		// The grammar text is decoded as UTF-8 whatever the platform's default charset.
		return newInstance(new InputStreamReader(is, "UTF-8"));
	}


	@SuppressWarnings("unchecked")
	LRTable(Grammar g) {
		_g = g;
		int nProds = g._productions.size();
		int nItems = 0;
		_prodItem = new int[nProds];
		_prodsOf = new List[g._nonterminals.size()];
		for (int i = 0; i < _prodsOf.length; ++i) _prodsOf[i] = new ArrayList<Production>();
		for (Production p : g._productions) {
			// Each production takes rhs size + 1 consecutive item numbers: with rhs sizes 3 and 1,
			// production 0 owns items 0 to 3 and production 1 owns items 4 and 5, where item 4 has
			// its dot before the symbol.
			_prodItem[p._id] = nItems;
			nItems += p._rhs.size() + 1;
			_prodsOf[p._lhs.code()].add(p);
		}
		_itemProd = new int[nItems];
		_itemDot = new int[nItems];
		for (Production p : g._productions) {
			for (int d = 0; d <= p._rhs.size(); ++d) {
				_itemProd[_prodItem[p._id] + d] = p._id;
				_itemDot[_prodItem[p._id] + d] = d;
			}
		}
		computeFirst();
		build();
		_itemProd = _itemDot = _prodItem = null;
		_nullable = null;
		_first = null;
		_prodsOf = null;
	}


	private void computeFirst() {
		int n = _g._nonterminals.size();
		_nullable = new boolean[n];
		_first = new BitSet[n];
		for (int i = 0; i < n; ++i) _first[i] = new BitSet();
		// Repeats over all productions until a pass adds no terminal and marks no new nullable
		// nonterminal; the sets only grow, so the loop ends.
		for (boolean changed = true; changed; ) {
			changed = false;
			for (Production p : _g._productions) {
				int a = p._lhs.code();
				int before = _first[a].cardinality();
				// Adds FIRST of the whole rhs to the lhs set in place, so comparing its
				// cardinality before and after shows whether it grew.
				boolean nullable = first(p, 0, _first[a]);
				if (nullable && !_nullable[a]) _nullable[a] = changed = true;
				if (_first[a].cardinality() != before) changed = true;
			}
		}
	}


	/**
	 * Adds FIRST of p's right-hand side from position dot to out; true when that rest derives the
	 * empty string.
	 */
	private boolean first(Production p, int dot, BitSet out) {
		for (int i = dot; i < p._rhs.size(); ++i) {
			Symbol s = p._rhs.get(i);
			if (s instanceof Terminal) {
				out.set(s.code());
				return false;
			}
			out.or(_first[s.code()]);
			if (!_nullable[s.code()]) return false;
		}
		// Reached when every symbol from dot on is nullable, which includes a dot already at the
		// end.
		return true;
	}


	/**
	 * The items of a state's closure with their lookaheads, the kernel first.
	 */
	private Map<Integer, BitSet> closure(State st) {
		Map<Integer, BitSet> cl = new LinkedHashMap<Integer, BitSet>();
		Deque<Integer> work = new ArrayDeque<Integer>();
		for (int i = 0; i < st._kernel.length; ++i) {
			// Cloned so that growth inside the closure does not change the state's stored kernel
			// lookaheads.
			cl.put(st._kernel[i], (BitSet)st._la[i].clone());
			work.push(st._kernel[i]);
		}
		while (!work.isEmpty()) {
			int item = work.pop();
			Production p = _g._productions.get(_itemProd[item]);
			int dot = _itemDot[item];
			if (dot == p._rhs.size() || !(p._rhs.get(dot) instanceof Nonterminal)) continue;
			BitSet la = new BitSet();
			// The new items get FIRST of what follows the nonterminal, plus this item's own
			// lookahead when that rest can be empty: for A -> . B c they get {c}, and for A -> . B
			// with lookahead {x} they get {x}.
			if (first(p, dot + 1, la)) la.or(cl.get(item));
			for (Production q : _prodsOf[p._rhs.get(dot).code()]) {
				int qi = _prodItem[q._id];
				BitSet e = cl.get(qi);
				if (e == null) {
					cl.put(qi, (BitSet)la.clone());
					work.push(qi);
				} else {
					// An item already present is pushed again only when it gains lookaheads, so
					// the loop ends once nothing grows.
					BitSet added = (BitSet)la.clone();
					added.andNot(e);
					if (!added.isEmpty()) {
						e.or(added);
						work.push(qi);
					}
				}
			}
		}
		return cl;
	}


	/**
	 * Builds the LR(0) states and propagates lookaheads among them until nothing changes, then
	 * fills the tables.
	 */
	private void build() {
		List<State> states = new ArrayList<State>();
		Map<String, Integer> byKernel = new HashMap<String, Integer>();
		List<Map<Symbol, Integer>> transitions = new ArrayList<Map<Symbol, Integer>>();
		State start = new State(new int[] {_prodItem[_g._start._id]});
		states.add(start);
		// States are found by the text of their kernel, so two paths that reach the same item set
		// share one state and merge their lookaheads.
		byKernel.put(Arrays.toString(start._kernel), 0);
		transitions.add(null);
		Deque<Integer> work = new ArrayDeque<Integer>();
		work.add(0);
		while (!work.isEmpty()) {
			int s = work.poll();
			Map<Integer, BitSet> cl = closure(states.get(s));
			Map<Symbol, List<Integer>> moves = new LinkedHashMap<Symbol, List<Integer>>();
			for (int item : cl.keySet()) {
				Production p = _g._productions.get(_itemProd[item]);
				int dot = _itemDot[item];
				// Items at their end or before eof make no transition; acceptance on eof is set
				// after the loop instead.
				if (dot == p._rhs.size() || p._rhs.get(dot) == _g._eof) continue;
				List<Integer> ls = moves.get(p._rhs.get(dot));
				if (ls == null) moves.put(p._rhs.get(dot), ls = new ArrayList<Integer>());
				ls.add(item);
			}
			Map<Symbol, Integer> trans = new LinkedHashMap<Symbol, Integer>();
			for (Map.Entry<Symbol, List<Integer>> m : moves.entrySet()) {
				int[] kernel = new int[m.getValue().size()];
				// Moving the dot forward is item + 1, because a production's items are
				// consecutive.
				for (int i = 0; i < kernel.length; ++i) kernel[i] = m.getValue().get(i) + 1;
				Arrays.sort(kernel);
				String key = Arrays.toString(kernel);
				Integer target = byKernel.get(key);
				boolean changed = false;
				if (target == null) {
					target = states.size();
					states.add(new State(kernel));
					byKernel.put(key, target);
					transitions.add(null);
					changed = true;
				}
				State t = states.get(target);
				for (int i = 0; i < kernel.length; ++i) {
					// Kernel item i came from item kernel[i] - 1 of this closure, which is where
					// its lookahead is read.
					BitSet la = cl.get(kernel[i] - 1);
					BitSet added = (BitSet)la.clone();
					added.andNot(t._la[i]);
					if (!added.isEmpty()) {
						t._la[i].or(added);
						changed = true;
					}
				}
				// A state is queued again whenever it is new or its kernel lookaheads grew, so
				// lookaheads keep spreading until nothing changes.
				if (changed && !work.contains(target)) work.add(target);
				trans.put(m.getKey(), target);
			}
			// Overwritten each time s is visited; closure items depend only on the kernel, so each
			// visit yields the same transitions.
			transitions.set(s, trans);
		}

		int nTerms = _g._terminals.size();
		_actions = new IntList[states.size()][nTerms];
		_gotos = new int[states.size()][_g._nonterminals.size()];
		for (int s = 0; s < states.size(); ++s) {
			Arrays.fill(_gotos[s], -1);
			List<List<Integer>> reduces = new ArrayList<List<Integer>>();
			for (int t = 0; t < nTerms; ++t) reduces.add(new ArrayList<Integer>());
			// The closure is rebuilt with the final lookaheads, and each completed item adds a
			// reduce by its production under every lookahead terminal.
			for (Map.Entry<Integer, BitSet> e : closure(states.get(s)).entrySet()) {
				Production p = _g._productions.get(_itemProd[e.getKey()]);
				if (_itemDot[e.getKey()] != p._rhs.size()) continue;
				for (int t = e.getValue().nextSetBit(0); t >= 0; t = e.getValue().nextSetBit(t + 1)) {
					reduces.get(t).add(p._id << 1);
				}
			}
			for (int t = 0; t < nTerms; ++t) {
				IntList cell = IntList.EMPTY;
				List<Integer> rs = reduces.get(t);
				// Consed back to front so the cell lists the reduces in the order they were found.
				for (int i = rs.size() - 1; i >= 0; --i) cell = cell.cons(rs.get(i));
				_actions[s][t] = cell;
			}
			for (Map.Entry<Symbol, Integer> tr : transitions.get(s).entrySet()) {
				int code = tr.getKey().code();
				if (tr.getKey() instanceof Terminal) {
					// The shift is consed on last, so in a conflict it comes before every reduce.
					_actions[s][code] = _actions[s][code].cons((tr.getValue() << 1) | 1);
				} else {
					_gotos[s][code] = tr.getValue();
				}
			}
		}
		// The state reached from 0 on the start rule's first symbol holds S' -> S . {eof}; its eof
		// cell becomes a lone accept, replacing whatever was there.
		int acceptState = _gotos[0][_g._start._rhs.get(0).code()];
		_actions[acceptState][_g._eof.code()] = IntList.EMPTY.cons(Integer.MAX_VALUE);
	}


	public Grammar grammar() {
		return _g;
	}


	public int startState() {
		return 0;
	}


	public IntList actions(int state, int terminalCode) {
		return _actions[state][terminalCode];
	}


	public IntList actions(int state, Terminal t) {
		return actions(state, t.code());
	}


	/**
	 * The state to go to from state on nonterminalCode, or -1 when there is none.
	 */
	public int gotoState(int state, int nonterminalCode) {
		return _gotos[state][nonterminalCode];
	}

}
