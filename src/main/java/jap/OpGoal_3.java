/*
 * Implements op/3 by building an Op from the name, the spec atom looked up with Spec.valueOf, and
 * the priority, then adding it to the engine's _ops. An unknown spec name or a priority outside
 * 0..1200 throws IllegalArgumentException.
 */
package jap;

import jap.terms.Term;

final class OpGoal_3 extends Goal_3
{
    public OpGoal_3() { super("op"); }

    @Override
    protected boolean doCall(Term priority, Term spec, Term name, ProofState q) {
        Op op = new Op(name.sval(), Op.Spec.valueOf(spec.sval()), priority.ival());
        q.pl._ops.add(op);
        return true;
    }
}
