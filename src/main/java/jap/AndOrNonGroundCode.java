/*
 * Code wrapper for a two-branch goal. Copying it copies that goal's branches using the given
 * variables.
 */
package jap;

import jap.terms.VarTerm;

class AndOrNonGroundCode extends NonGroundCode {

    AndOrGoal _andOr;

    AndOrNonGroundCode(AndOrGoal andOr) {
        super(andOr);
        _andOr = andOr;
    }

    @Override
    Code copy(VarTerm[] vars) {
        return new AndOrNonGroundCode(_andOr.copy(vars));
    }
}
