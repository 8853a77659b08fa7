/*
 * Implements nl/0: writes a line separator to the engine's output stream and always succeeds.
 */
package jap;

class NewLine_0 extends Goal_0
{
    NewLine_0()
    {
        super("nl");
    }

    @Override
    protected boolean doCall(ProofState q)
    {
        q.pl.out.println();
        return true;
    }
}
