/*
 * Implements assertz/1. It first replaces the term's variables using Var2MetaReplacingVisitor. It
 * then hands the result to the engine's assertz, split into head and body for a :- term, or with a
 * null body for any other term.
 */
package jap;

import jap.terms.Term;
import jap.terms.Terms;
import jap.terms.Var2MetaReplacingVisitor;

class Assertz_1 extends Goal_1 {
    Assertz_1() {
        super("assertz");
    }

    @Override
    protected boolean doCall(Term t, ProofState q) {

        t = new Var2MetaReplacingVisitor(t).result;
        if (t.arity() == 2
                && t.functor() == Terms.COLON_DASH) {
            q.pl.assertz(t.arg(0), t.arg(1));
        } else {
            q.pl.assertz(t, null);
        }
        return true;
    }
}
