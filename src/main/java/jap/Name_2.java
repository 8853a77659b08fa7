/*
 * Implements name/2 in three modes chosen by which argument is a variable. With the first unbound,
 * the character list is turned into an int when Integer.parseInt accepts it, else into an atom, so
 * "42" gives 42 and "4a" gives '4a'. Otherwise the atom or int is rendered with toString,
 * converted to a list and unified with the second argument, after the same type checks in either
 * bound case.
 */
package jap;

import jap.terms.Term;
import jap.terms.Terms;

class Name_2 extends Goal_2
{
    public Name_2()
    {
        super("name");
    }

    @Override
    protected boolean doCall(Term t1, Term t2, ProofState q)
    {
        if (t1.isVar()) {
            if (!t2.isList()) {
                throw new RuntimeException("list expected");
            }
            String s = Terms.listToString(t2);
            Term res;
            try {
                int i = Integer.parseInt(s);
                res = Terms.getTermFactory().newInt(i);
            } catch (NumberFormatException ex) {
                res = Terms.getTermFactory().newAtom(s);
            }
            return t1.unify(res, q.bound);
        } else if (t2.isVar()) {
            if (!(t1.isAtom() || t1.isInt())) {
                throw new RuntimeException("atom or int expected");
            }
            String s = t1.toString();
            return t2.unify(Terms.getTermFactory().newList(s), q.bound);
        } else {
            if (!(t1.isAtom() || t1.isInt())) {
                throw new RuntimeException("atom or int expected");
            }
            if (!t2.isList()) {
                throw new RuntimeException("list expected");
            }
            String s = t1.toString();
            return t2.unify(Terms.getTermFactory().newList(s), q.bound);
        }
    }
}
