/*
 * Parses every clause in the file named by the argument's string value with the engine's loader
 * parser and discards the returned result. An IOException while opening becomes a
 * RuntimeException, and the reader is always closed.
 */
package jap;

import jap.terms.Term;
import jap.util.Utils;

import java.io.IOException;
import java.io.Reader;

/** consults a file. */
/* package */ class Consult_1 extends Goal_1
{
    /* package */ Consult_1()
    {
        super("$consult");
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
            q.pl.getLoaderParser().readAll(r);
        }
        finally
        {
            Utils.close(r);
        }
        return true;
    }
}
