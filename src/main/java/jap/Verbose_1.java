/*
 * verbose/1 queries or sets the engine's two verbosity flags, encoded as the atoms no, yes and
 * very.
 */
package jap;

import jap.terms.AtomTerm;
import jap.terms.Term;
import jap.terms.Terms;

class Verbose_1 extends Goal_1 {
    private static final AtomTerm _YES = Terms.atom("yes");
    private static final AtomTerm _NO = Terms.atom("no");
    private static final AtomTerm _VERY = Terms.atom("very");

    public Verbose_1() {
        super("verbose");
    }

    protected boolean doCall(Term t1, ProofState q) {
        if (t1.isVar()) {
            AtomTerm v;
            // Very verbose is checked first, since it is set together with the plain verbose flag.
            if (q.pl._isVeryVerbose)
                v = _VERY;
            else if (q.pl._isVerbose)
                v = _YES;
            else
                v = _NO;
            return t1.unify(v, q.bound);
        } else {
            // Bound arguments are compared by reference with the cached atoms; any term other than
            // no or yes turns on both flags.
            if (t1 == _NO) {
                q.pl._isVerbose = false;
                q.pl._isVeryVerbose = false;
            } else if (t1 == _YES) {
                q.pl._isVerbose = true;
                q.pl._isVeryVerbose = false;
            } else {
                q.pl._isVerbose = true;
                q.pl._isVeryVerbose = true;
            }
            return true;
        }
    }
}
