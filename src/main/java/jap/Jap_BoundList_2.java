/*
 * Copies the elements of a proper list into an array-backed BoundListTerm starting at offset 0 and
 * unifies the second argument with it. An empty list is unified with the list terminator itself,
 * since there are no elements to hold.
 */
package jap;

import jap.terms.BoundListTerm;
import jap.terms.Term;
import jap.terms.Terms;

import java.util.LinkedList;
import java.util.List;

class Jap_BoundList_2 extends Goal_2
{
    public Jap_BoundList_2()
    {
        super("$jap_bound_list");
    }

    @Override
    protected boolean doCall(Term t1, Term t2, ProofState q)
    {
        if (!Terms.isList(t1)) {
            throw new RuntimeException("list expected as arg1, got: " + t1);
        }
        // TODO should be able to iterate in O(1) memory
        List<Term> elements = new LinkedList<>();
        for (Term t: Terms.iterable(t1)) {
            elements.add(t);
        }
        Term boundList = Terms.LIST_TERMINATOR;
        if (!elements.isEmpty()) {
            boundList = new BoundListTerm(elements.toArray(new Term[elements.size()]), 0);
        }
        return t2.unify(boundList, q.bound);
    }
}
