package jap;

import jap.terms.ListTerm;
import jap.terms.Term;
import jap.terms.Terms;
import jap.terms.VarTerm;

// When both args are bound, length/2 should count along the list and unify with the result
// as if a fresh var

class Jap_Length_2 extends Goal_2
{
    Jap_Length_2()
    {
        super("$jap_length");
    }

    @Override
    protected boolean doCall(Term t1, Term t2, ProofState q)
    {
        // An unbound list becomes fresh variables of the given length, e.g. 3 gives [_,_,_]. A
        // length of zero or less gives the empty list.
        if (t1.isVar()) {
            if (t2.isVar()) {
                throw new RuntimeException("instantioation_error");
            }
            int length = t2.ival();
            Term ls = Terms.LIST_TERMINATOR;
            while (length-- > 0) {
                ls = new ListTerm(new VarTerm(), ls);
            }
            return t1.unify(ls, q.bound);
        }
        
        // Counts cells up to the first non-list tail. Only a tail that is the list terminator is
        // accepted.
        int length = 0;
        while (t1.isList()) {
            length++;
            t1 = t1.arg(1).deref();
        }
        if (t1 == Terms.LIST_TERMINATOR) {
            return t2.unify(Terms.getTermFactory().newInt(length), q.bound);
        } else {
            throw new RuntimeException("not a list");
        }
    }
}
