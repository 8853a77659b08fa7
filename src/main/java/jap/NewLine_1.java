/*
 * Implements nl/1: looks up the writer for the stream term and, when there is none, sets an
 * existence_error with that term and returns setException's result; otherwise writes a line
 * separator.
 */
package jap;

import jap.terms.Term;

class NewLine_1 extends Goal_1
{
    public NewLine_1()
    {
        super("nl");
    }

    @Override
    protected boolean doCall(Term t1, ProofState q)
    {
        if (q.pl.getWriter(t1) == null)
            return q.setException("existence_error(stream, _1)", t1);
        q.pl.getWriter(t1).println();
        return true;
    }
}
