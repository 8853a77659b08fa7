package jap;

import jap.terms.AtomTerm;
import jap.terms.CompoundTerm;
import jap.terms.FloatTerm;
import jap.terms.IntTerm;
import jap.terms.Term;
import jap.terms.Terms;

/**
 * Base class for built-ins of fixed arity. Its helpers create terms through
 * Terms.getTermFactory(), so every term comes from the current factory.
 */
public abstract class GoalBase extends AbstractGoal {

    /**
     * Subclasses pass their own name and arity. The arity must match the number of args the
     * matching call override reads.
     */
    protected GoalBase(java.lang.String symbol, int arity) {
        super(symbol, arity);
    }

    /**
     * Factory method for creating atoms.
     * 
     * @param s the atom value
     * @return a new atom
     */
    protected static AtomTerm newAtom(String s) {
        return Terms.getTermFactory().newAtom(s);
    }

    /**
     * Factory method for creating integers.
     * 
     * @param i the integer value
     * @return a new integer
     */
    protected static IntTerm newInt(int i) {
        return Terms.getTermFactory().newInt(i);
    }

    /**
     * Factory method for creating floats.
     * 
     * @param f the float value
     * @return a new float
     */
    protected static FloatTerm newFloat(double f) {
        return Terms.getTermFactory().newFloat(f);
    }

    /**
     * Factory method for creating compounds.
     * 
     * @param f the functor name
     * @param args the arguments
     * @return a new compound
     */
    protected static CompoundTerm newCompound(String f, Term... args) {
        return Terms.getTermFactory().newCompound(f, args);
    }
}
