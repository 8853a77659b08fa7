/*
 * When the path in the first argument exists, the second argument is unified with an atom of its
 * absolute path, with relative names resolved against the working directory. Otherwise the goal
 * fails.
 */
package jap;

import jap.terms.Term;
import jap.terms.Terms;

import java.io.File;

/** check for file existence. */
class FileExists_2 extends Goal_2
{
    FileExists_2()
    {
        super("$file_exists");
    }

    protected boolean doCall(Term t1, Term t2, ProofState q)
    {
        File f = new File(t1.sval());
        if (f.exists())
        {
            return q.unify(t2, Terms.atom(f.getAbsolutePath()));
        }
        else
        {
            return false;
        }
    }
}
