/*
 * Parses every clause in the file named by the argument's string value with the engine's loader
 * parser, then passes them to compileClauses. An IOException while opening becomes a
 * RuntimeException. The reader is closed even if parsing or compiling throws.
 */
package jap;

import jap.terms.Term;
import jap.util.Utils;

import java.io.IOException;
import java.io.Reader;

/** Compile clauses in file. */
/* package */ class Compile_1 extends Goal_1
{
    /* package */ Compile_1()
    {
        super("$compile");
    }

    protected boolean doCall(Term t1, ProofState q)
    {
        Reader r;
        try
        {
            r = Utils.getReader(t1.sval());
        }
        catch (IOException ex)
        {
            throw new RuntimeException(ex);
        }
        try
        {
            q.pl.compileClauses(q.pl.getLoaderParser().readAll(r));
        }
        finally
        {
            Utils.close(r);
        }
        return true;
    }
}
