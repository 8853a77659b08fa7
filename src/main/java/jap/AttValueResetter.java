/*
 * Trail entry that, when reset, puts a saved attribute value back on a variable under the saved
 * key. The value is kept in the inherited _ref field.
 */
package jap;

import jap.terms.AtomTerm;
import jap.terms.Term;
import jap.terms.VarTerm;

class AttValueResetter extends VarTerm {
    private VarTerm _var;
    private AtomTerm _key;

    AttValueResetter(VarTerm var, AtomTerm key, Term val) {
        _var = var;
        _key = key;
        _ref = val;
    }

    @Override
    public void reset() {
        _var.putAttribute(_key, _ref);
    }
}
