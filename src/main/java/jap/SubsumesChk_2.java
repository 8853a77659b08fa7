/*
 * Implements subsumes_chk/2 by returning Terms.subsumesChk of the two arguments; the proof state
 * is not used.
 */
package jap;

import jap.terms.Term;
import jap.terms.Terms;

// subsumes_chk(+General, +Specific)
class SubsumesChk_2
        extends Goal_2 {

    public SubsumesChk_2() {
        super("subsumes_chk");
    }

    @Override
    protected boolean doCall(Term general, Term specific, ProofState state) {
        return Terms.subsumesChk(general, specific);
    }
}
