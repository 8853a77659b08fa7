/*
 * Builds terms while sharing what can be shared. Atoms are interned through weak references, and
 * ints from -1 to 65534 are cached instances. Metavars come from a pool keyed by name. Compounds
 * are classed ground or non-ground by their arguments when made. Lists are built from the tail
 * outwards as chains of ListTerm cells.
 */
package jap.terms;

import jap.util.Pool;
import jap.util.Utils;
import jap.util.ValueFactory;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DefaultTermFactory implements TermFactory {

    /**
     * The value factory numbers each new metavar with the pool's size at that moment, so indices
     * grow as names are added.
     */
    protected Pool<String, MetaVarTerm> _vars = Pool.newPool(new ValueFactory<String, MetaVarTerm>() {

	@Override
	public MetaVarTerm newValue(String key) {
	    return new MetaVarTerm(_vars.size(), key);
	}
    });

    /**
     * Weak references let unused atoms be collected. gc later drops the dead entries.
     */
    protected Map<String, WeakReference<AtomTerm>> _atoms = new TreeMap<String, WeakReference<AtomTerm>>();

    /**
     * Its length is Character.MAX_VALUE, so it covers 0 to 65534. Slots 0 and 1 reuse IntTerm.ZERO
     * and IntTerm.ONE so that the constants and factory ints are the same objects.
     */
    private static final IntTerm[] _INT_CACHE = new IntTerm[Character.MAX_VALUE];
    static {
	_INT_CACHE[0] = IntTerm.ZERO;
	_INT_CACHE[1] = IntTerm.ONE;
	for (int i = 2; i < _INT_CACHE.length; i++) {
	    _INT_CACHE[i] = new IntTerm(i);
	}
    }

    @Override
    public void clearVarMap() {
	_vars.clear();
    }

    // returns number of atoms cleared
    @Override
    public synchronized int gc() {
	// Removes entries whose atom has been collected and counts them. It is synchronized with
	// newAtom because both change the TreeMap.
	Iterator<Map.Entry<String, WeakReference<AtomTerm>>> it = _atoms.entrySet().iterator();
	int n = 0;
	while (it.hasNext()) {
	    Map.Entry<String, WeakReference<AtomTerm>> x = it.next();
	    if (x.getValue().get() == null) {
		it.remove();
		n++;
	    }
	}
	return n;
    }

    @Override
    public MetaVarTerm newVar(String varName) {
	// Each "_" gets a fresh name from the pool size, such as "$_3", so no two anonymous variables
	// share one metavar.
	if (varName.equals("_")) {
	    // don't map underscores - make each one
	    // this will lead to possible collisions if underscores beginning with $ are used
	    varName = "$_" + _vars.size();
	}

	return _vars.get(varName);
    }

    @Override
    public synchronized AtomTerm newAtom(String atomName) {
	WeakReference<AtomTerm> aref = _atoms.get(atomName);
	// A cleared reference counts as missing, so a fresh atom replaces the entry. Identity holds
	// only while some reference to the atom stays alive.
	AtomTerm atom = aref == null ? null : aref.get();
	if (atom == null) {
	    atom = new AtomTerm(atomName);
	    _atoms.put(atomName, new WeakReference<AtomTerm>(atom));
	}
	return atom;
    }

    @Override
    public IntTerm newInt(int i) {
	// newInt(5) returns the cached instance, while newInt(70000) allocates a new term on each
	// call.
	if (i == -1) {
	    return IntTerm.MINUS_ONE;
	}
	if (i >= 0 && i < _INT_CACHE.length) {
	    return _INT_CACHE[i];
	}
	return new IntTerm(i);
    }

    @Override
    public FloatTerm newFloat(double f) {
	return new FloatTerm(f);
    }

    @Override
    public CompoundTerm newCompound(String functorName, List<Term> args) {
	return newCompound(functorName, args.toArray(new Term[args.size()]));
    }

    @Override
    public CompoundTerm newCompound(String functorName, Term[] args) {
	return newCompound(newAtom(functorName), args);
    }

    @Override
    public CompoundTerm newCompound(AtomTerm functor, Term[] args) {
	// The first non-ground argument picks NonGroundCompoundTerm. With zero arguments the compound
	// is ground.
	for (Term arg : args) {
	    if (!arg.isGround()) {
		return new NonGroundCompoundTerm(functor, args);
	    }
	}
	return new GroundCompoundTerm(functor, args);
    }

    @Override
    public Term newList(String s) {
	// Character codes become int elements, built from the last one back, so "ab" gives '.'(97,
	// '.'(98, [])).
	Term tt = Terms.LIST_TERMINATOR;
	for (int i = s.length() - 1; i >= 0; i--) {
	    Term t = newInt(s.charAt(i));
	    tt = new ListTerm(t, tt);
	}
	return tt;
    }

    @Override
    public Term newList(LinkedList<? extends Term> ls, Term tail) {
	Term tt = tail;
	// Iterating from the end puts the last element innermost, so [x, y] with tail T yields '.'(x,
	// '.'(y, T)).
	for (Term t : Utils.iterable(ls.descendingIterator())) {
	    tt = new ListTerm(t, tt);
	}
	return tt;
    }

    @Override
    public Term newList(LinkedList<? extends Term> ls) {
	if (ls.size() == 0) {
	    return Terms.LIST_TERMINATOR;
	}
	if (ls.size() == 1) {
	    return new ListTerm(ls.get(0), Terms.LIST_TERMINATOR);
	}
	return newList(ls, Terms.LIST_TERMINATOR);
    }

    @Override
    public Term newReversedList(Iterable<Term> terms) {
	return newReversedList(terms, Terms.LIST_TERMINATOR);
    }

    /**
     * Iterates forward, so the first item ends innermost: [a, b, c] yields the list c, b, a
     * followed by tail.
     */
    public Term newReversedList(Iterable<Term> terms, Term tail) {
	AtomTerm functor = Terms.DOT;
	Term tt = tail;
	for (Term t : terms) {
	    tt = new ListTerm(t, tt);
	}
	return tt;
    }

}
