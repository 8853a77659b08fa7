/*
 * Shared base for two-branch goals holding code in c1 and c2. copyTo copies both branches, using
 * the given variable array, into a fresh goal.
 */
package jap;

import jap.terms.VarTerm;

abstract class AndOrGoal extends AbstractGoal {
    Code c1;
    Code c2;

    AndOrGoal(String f, int arity) {
        super(f, arity);
    }

    AndOrGoal(Functor f) {
        super(f);
    }

    abstract AndOrGoal copy(VarTerm[] vars);

    protected AndOrGoal copyTo(AndOrGoal target, VarTerm[] vars) {
        target.c1 = c1.copy(vars);
        target.c2 = c2.copy(vars);
        return target;
    }
}
