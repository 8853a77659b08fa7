/*
 * Goal with no arguments that calls the engine's compileClauses with true and always succeeds.
 */
package jap;

import jap.terms.Term;
import jap.terms.Terms;

/* package */ class CompileAllClauses_0 extends AbstractGoal
{
    /* package */ CompileAllClauses_0()
    {
        super(Terms.newAtom("$compile_all_clauses"), 0);
    }

    public boolean call(Term[] args, ProofState q)
    {
        q.pl.compileClauses(true);
        return true;
    }

}
