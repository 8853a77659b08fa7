/*
 * Implements functor/3: an unbound first argument is bound to a new term built from the given name
 * and arity; otherwise the term's own name and arity are unified with the other two arguments.
 */
package jap;

import jap.terms.IntTerm;
import jap.terms.Term;
import jap.terms.Terms;
import jap.terms.VarTerm;

final class Functor_3 extends Goal_3 {

    Functor_3() {
        super("functor");
    }

    @Override
    protected boolean doCall(Term t, Term f, Term a, ProofState q) {
        if (t.isVar()) {
            t.bind(q.pl.newFunctor(new Functor(f.functor(), a.ival())));
            // The binding is pushed on the bound stack so that it can be undone on backtracking.
            q.bound.push((VarTerm) t);
            return true;
        } else {
            return Terms.unify(q.bound, f, t.functor(), a,
                    new IntTerm(t.arity()));
        }
    }
}
