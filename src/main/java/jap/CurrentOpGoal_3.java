/*
 * Implements current_op/3 as a nondeterministic goal over the engine's operator table. The first
 * call creates an iterator, adds a choice point and, after a match, stores the iterator in that
 * choice point. Each redo resumes the same iterator. The choice point is removed when a search
 * runs out of operators.
 */
package jap;

import jap.terms.Term;
import jap.terms.TermFactory;
import jap.terms.Terms;
import jap.terms.VarStack;

import java.util.Iterator;

final class CurrentOpGoal_3 extends Goal_3
{
    public CurrentOpGoal_3()
    {
        super("current_op");
    }

    @Override protected boolean doCall(Term priority, Term spec, Term name, ProofState q)
    {
        Iterator<Op> it = q.pl._ops.iterator();
        q.addChoicePoint();
        ChoicePoint cp = q.currentChoicePoint();
        boolean ok = unifyOpSearch(it, priority, spec, name, q);
        // With no match there is nothing to retry, so the choice point is dropped. After the last
        // matching operator it stays, and the next redo finds the iterator empty and removes it.
        if (ok) cp.obj = it;
        else q.removeChoicePoint();
        return ok;
    }

    private static boolean unifyOpSearch(Iterator<Op> it, Term priority, Term spec, Term name, ProofState q)
    {
        VarStack bound = q.bound;
        int boundSize = bound.size();
        while (it.hasNext())
        {
            if (unifyOp(it.next(), priority, spec, name, bound))
            {
                return true;
            }
            // Undoes partial bindings from a failed match, e.g. priority bound but spec
            // mismatched, and the attribute code they queued.
            bound.reset(boundSize);
            q.attCodeStack.reset();
        }
        return false;
    }

    private static boolean unifyOp(Op op, Term priority, Term spec, Term name, VarStack bound)
    {
        TermFactory tf = Terms.getTermFactory();
        // Priority is unified with the operator's scope as an int, spec with an atom of its spec
        // name, and name with an atom of its functor. The && chain stops at the first mismatch and
        // leaves earlier bindings for the caller to reset.
        return priority.unify(tf.newInt(op.scope()), bound)
            && spec.unify(tf.newAtom(op.spec().name()), bound)
            && name.unify(tf.newAtom(op.functor()), bound);
    }

    @Override protected boolean doRedo(Term[] args, ProofState q)
    {
        @SuppressWarnings("unchecked")
        Iterator<Op> it = (Iterator<Op>)q.choicePointStack.peek().obj;
        Term priority = args[0].deref();
        Term spec = args[1].deref();
        Term name = args[2].deref();
        boolean ok = unifyOpSearch(it, priority, spec, name, q);
        if (!ok) q.removeChoicePoint();
        return ok;
    }

}
