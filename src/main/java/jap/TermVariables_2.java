/*
 * Implements term_variables/2. It collects the first argument's variables with Terms.termVarlist
 * into a list and unifies that list with the second argument, recording bindings on state.bound.
 */
package jap;

import jap.terms.Term;
import jap.terms.Terms;

// term_variables(+Term, -Variables)
class TermVariables_2
        extends Goal_2 {

    public TermVariables_2() {
        super("term_variables");
    }

    @Override
    protected boolean doCall(Term term, Term variables, ProofState state) {
        return variables.unify(Terms.getTermFactory().newList(Terms.termVarlist(term)), state.bound);
    }
}
