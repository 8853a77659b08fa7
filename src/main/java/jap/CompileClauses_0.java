/*
 * Goal with no arguments that calls the engine's no-argument compileClauses and always succeeds.
 */
package jap;

import jap.terms.Term;
import jap.terms.Terms;

/* package */ class CompileClauses_0 extends AbstractGoal
{
    /* package */ CompileClauses_0()
    {
        super(Terms.newAtom("$compile_clauses"), 0);
    }

    public boolean call(Term[] args, ProofState q)
    {
        q.pl.compileClauses();
        return true;
    }
}
