/*
 * Implements arg(N, Term, Arg): it fails when N is outside 1 to arity, and otherwise unifies Arg
 * with the Nth argument.
 */
package jap;

import jap.terms.Term;

final class Arg_3 extends Goal_3 {

    Arg_3() {
        super("arg");
    }

    @Override
    protected boolean doCall(Term pos, Term term, Term arg, ProofState q) {
        int i = pos.ival();

        if ((i < 1) || (i > term.arity())) {
            return false;
        } else {
            // term.arg counts from zero, so position 1 reads index 0.
            return arg.unify(term.arg(i - 1), q.bound);
        }
    }
}
