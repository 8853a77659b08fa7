package jap.terms;

import java.util.LinkedList;
import java.util.List;

/**
 * Builds every kind of term; Terms keeps one shared DefaultTermFactory and hands it out through
 * Terms.getTermFactory().
 */
public interface TermFactory
{
	/**
	 * clear internal variable map. when using $VAR-vars in a parsed term, you 
	 * have to clear the map before parsing a new read-term.
	 */
	public void clearVarMap();
	
	/**
	 * report and delete (presumably) unused variables/atoms.
	 * @return total count of collected objects.
	 */
	public int gc();
	
	public VarTerm newVar(String name);
	/**
	 * Terms.unify compares functors with ==, and the list walks in Terms stop on LIST_TERMINATOR
	 * by reference. They therefore rely on atoms with the same name being one object.
	 */
	public AtomTerm newAtom(String functor);
	
	/**
	 * get an integer term. if the value i (small integer) is cached, the cached object will be returned, else a new instance is constructed.
	 */
	public IntTerm newInt(int i);
	
	/**
	 * Floats go through Double.compare in TermComparator, so NaN and -0.0 get a fixed order there.
	 */
	public FloatTerm newFloat(double f);
	
	/**
	 * construct a new compound term. if all args are ground, a GroundCompoundTerm is constructed, else a NonGroundCompoundTerm
	 * @param functor the functor (as a string)
	 */
	public CompoundTerm newCompound(String functor, List<Term> args);
	
	/**
	 * construct a new compound term. if all args are ground, a GroundCompoundTerm is constructed, else a NonGroundCompoundTerm
	 * NB. the newly compound will share the var array passed in as an argument (but will not change anything itself).
	 * @param functor the functor (as a string)
	 * @param args the arguments/terms
	 * @return compound term
	 */
	public CompoundTerm newCompound(String functor, Term[] args);
	
	/**
	 * construct a new compound term. if all args are ground, a GroundCompoundTerm is constructed, else a NonGroundCompoundTerm
	 * NB. the newly compound will share the var array passed in as an argument (but will not change anything itself).
	 * @param functor the functor (as an atom)
	 * @param args the arguments/terms
	 * @return compound term
	 */
	public CompoundTerm newCompound(AtomTerm functor, Term[] args);

	/**
	 * convert an encoded list to an internal/non-encoded list.
	 * postcondition: the returned value is either a "[]" atom, or a 
	 * non-encoded list, i.e. a ListTERM or a compound ".(H,T)".
	 */
	Term newList(String ls);

	/**
	 * converts a java list of elements to an internal list, with the given 
	 * tail.
	 */
	public Term newList(LinkedList<? extends Term> elements, Term tail);
	
	/**
	 * converts a java list of elements to an internal list, with the tail = []
	 */
	public Term newList(LinkedList<? extends Term> elements);
	
	/**
	 * converts a java "list" of elements to an internal list, with the tail = [], inserting
	 * the java list in reversed order.
	 */
	public Term newReversedList(Iterable<Term> elements);
}
