/*
 * Implements sort/2. The list elements go into a TreeSet ordered by TermComparator, so elements
 * the comparator treats as equal appear once. The resulting list is unified with the second
 * argument.
 */
package jap;

import jap.terms.Term;
import jap.terms.TermComparator;
import jap.terms.Terms;

import java.util.NavigableSet;
import java.util.TreeSet;

class Sort_2
        extends Goal_2 {

    public Sort_2() {
        super("sort");
    }

    @Override
    protected boolean doCall(Term input, Term output, ProofState state) {
        // The empty list is its own sorted form.
        if (input == Terms.LIST_TERMINATOR) {
            return output.unify(input, state.bound);
        }
        // Any other non-list input raises an error rather than failing.
        if (!input.isList()) {
            throw new RuntimeException("list expected as arg1, got: "
                                       + input);
        }
        NavigableSet<Term> tset = new TreeSet<Term>(new TermComparator());
        Terms.addListElementsToCollection(input, tset);
        Term sortedList = Terms.getTermFactory().newReversedList(tset.
                descendingSet());
        return output.unify(sortedList, state.bound);
    }
}
