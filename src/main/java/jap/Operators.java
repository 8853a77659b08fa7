/*
 * Keeps a set of Op values plus three indexes that map a functor, a scope or a spec to the set of
 * ops with that key. add and remove change the main set first and touch the indexes only when that
 * set really changed, so the indexes stay in step with it. defaults() parses a resource table into
 * a static cached instance on first use and hands callers copies, so one caller's changes never
 * reach the cache or another caller. The copy constructor rebuilds every index through add, so the
 * copy's index sets are its own.
 */
package jap;

import jap.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Logger;

/**
 * Operators holds a collection of Op-s and facilitates querying by functor, scope or specification.<br>
 * The default operators are loaded from a resource.
 */
public class Operators implements Iterable<Op>, Serializable {

	/**
	 * The master set; being a TreeSet without a comparator, it uses Op's ordering to decide
	 * membership and duplicates.
	 */
	Set<Op> _all = new TreeSet<Op>();
	Map<String, Set<Op>> _byFunctor = new TreeMap<String, Set<Op>>();
	Map<Integer, Set<Op>> _byScope = new TreeMap<Integer, Set<Op>>();
	Map<Op.Spec, Set<Op>> _bySpec = new TreeMap<Op.Spec, Set<Op>>();

	private static Operators _defaultOps;

	public Operators() {
	}

	/**
	 * Copy constructor. Used by defaults().
	 */
	public Operators(Operators ops) {
		// the indexes get sets of their own, so changes to the copy leave ops as it is
		for (Op op : ops._all)
			add(op);
	}

	public Iterator<Op> iterator() {
		return _all.iterator();
	}

	public void add(Op op) {
		// A duplicate op leaves every index untouched, so each op is indexed once.
		if (!_all.add(op))
			return;

		Utils.mapToSet(_byFunctor, op.functor(), op);
		Utils.mapToSet(_byScope, op.scope(), op);
		Utils.mapToSet(_bySpec, op.spec(), op);
	}

	public void remove(Op op) {
		// Removing an op that is not present is a no-op for the indexes as well.
		if (!_all.remove(op))
			return;

		Utils.removeFromSet(_byFunctor, op.functor(), op);
		Utils.removeFromSet(_byScope, op.scope(), op);
		Utils.removeFromSet(_bySpec, op.spec(), op);
	}

	public Set<Op> get(String functor) {
		return Utils.valueOf(_byFunctor, functor);
	}

	public Set<Op> get(int scope) {
		return Utils.valueOf(_byScope, scope);
	}

	public Set<Op> get(Op.Spec spec) {
		return Utils.valueOf(_bySpec, spec);
	}

	/**
	 * Only the first successful load reads the resource; later calls copy the cached table instead
	 * of parsing again.
	 */
	public static Operators defaults() {
		if (_defaultOps != null)
			return new Operators(_defaultOps);

		Operators ops = new Operators();

		// When the resource is missing nothing is cached, so each later call looks again and
		// returns an empty table.
		InputStream is = Operators.class.getResourceAsStream("/jap/_default_ops");
		if (is == null) {
			Logger.getAnonymousLogger().warning("no default operator table");
		} else {
			try {
				BufferedReader r = new BufferedReader(new InputStreamReader(is, "utf-8"));
				while (true) {
					String line = r.readLine();
					if (line == null)
						break;
					// Each line holds priority, Spec constant name and functor; the limit of 3
					// keeps any spaces inside the functor.
					String[] ss = line.split(" ", 3);
					// A malformed line throws an unchecked parse or index exception, which passes
					// through since only IOException is caught.
					Op op = new Op(ss[2], Enum.valueOf(Op.Spec.class, ss[1]), Integer.parseInt(ss[0]));
					ops.add(op);
				}
				// The parsed table becomes the cache and the caller gets a copy of it.
				_defaultOps = ops;
				ops = new Operators(ops);
			} catch (IOException ex) {
				throw new RuntimeException(ex);
			} finally {
				Utils.close(is);
			}
		}

		return ops;
	}

	void remove(String fun, Op.Spec spec) {
		// Only the first op matching both functor and spec is removed; the loop stops right away
		// because remove alters the functor set being iterated.
		for (Op op : get(fun)) {
			if (op.spec() == spec) {
				remove(op);
				break;
			}
		}
	}

	boolean isOperator(String f) {
		return !get(f).isEmpty();
	}

	void clear() {
		_all.clear();
		_byFunctor.clear();
		_byScope.clear();
		_bySpec.clear();
	}

	/**
	 * Defaults are merged over the current ops without clearing, so ops added earlier stay.
	 */
	void restoreDefaults() {
		for (Op op : defaults())
			add(op);
	}

}
