package jap;

import jap.terms.AtomTerm;
import jap.terms.Terms;

import java.io.Serializable;

/**
 * Functor represents the name and arity of a predicate.
 *
 * For example, <code>student/2</code> is a functor, where <ul>
 * <li><code>student</code> is the functor name;
 *     see {@link Functor#symbol()}.
 * <li><code>2</code> is the functor arity;
 *     see {@link Functor#arity()}.
 * </ul>
 *
 * The definitions of <code>student</code> and its access
 * methods <code>student/2</code> and <code>student/1</code>
 * are independent of each other.
 *
 */
public final class Functor implements Serializable {

    /**
     * Name and arity together identify a predicate, so student/1 and student/2 are distinct
     * functors.
     */
    private AtomTerm _symbol;
    private int _arity;

    // index of the predicate in the compiled program list
    private int _index;

    /**
     * Constructs a functor with the specified name and arity.
     *
     * @param symbol the functor name.
     * @param arity the functor arity.
     */
    public Functor(String symbol, int arity) {
        // The name string is turned into an atom here; the other constructor takes an existing
        // atom as is.
        this(Terms.newAtom(symbol), arity);
    }

    /**
     * Constructs a functor with the specified name and arity.
     *
     * @param symbol the functor name.
     * @param arity the functor arity.
     */
    public Functor(AtomTerm symbol, int arity) {
        _symbol = symbol;
        _arity = arity;
    }

    /**
     * Returns the functor name.
     * @return the functor name.
     */
    public AtomTerm symbol() {
        return _symbol;
    }

    /**
     * Returns the functor arity.
     * @return the functor arity.
     */
    public int arity() {
        return _arity;
    }

    /**
     * Returns the string representation for this functor of the form
     * functorName/arity.
     * @return the string representation for this functor.
     */
    @Override
    public String toString() {
        // For example, name student with arity 2 gives "student/2".
        return _symbol.sval() + "/" + _arity;
    }

    /**
     * Returns index of the predicate in the compiled program list
     * @return index of the predicate in the compiled program list
     */
    int getIndex() {
        // This stays 0 until setIndex is called, so 0 cannot by itself tell a set index from an
        // unset one.
        return _index;
    }

    /**
     * Sets index of the predicate in the compiled program list
     * @param index index of the predicate in the compiled program list
     */
    void setIndex(int index) {
        // Package-private, so only code in jap can assign the index.
        _index = index;
    }
}
