/*
 * Built-ins that read, set and clear the attribute stored under the atom tfs on attributed
 * variables. addAll uses reflection to find every static field of this class that holds a Goal,
 * and registers each one with the engine, so a new goal only needs to be declared as such a field.
 * Every change to the attribute first pushes an AttValueResetter holding the old value onto the
 * proof state's bound trail. Resetting that trail entry later puts the old value back.
 */
package jap;

import jap.terms.AtomTerm;
import jap.terms.Attribute;
import jap.terms.IntTerm;
import jap.terms.Term;
import jap.terms.Terms;
import jap.terms.VarTerm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

final class AleGoals {
    private static final AtomTerm _atomTfs;

    static {
        _atomTfs = Terms.getTermFactory().newAtom("tfs");
    }

    static void addAll(PrologEngine pl) {
        for (Field f : AleGoals.class.getDeclaredFields()) {
            // _atomTfs is also static but is not a Goal, so the instanceof test below skips it.
            if ((f.getModifiers() & Modifier.STATIC) != 0) {
                try {
                    Object g = f.get(null);
                    if (g instanceof Goal) {
                        pl._addGoal((Goal) g);
                    }
                } catch (Exception ex) {
                    // A field that cannot be read is reported and skipped, and the remaining goals
                    // still register.
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * $put_attributes(V, Value) replaces the tfs attribute of an unbound V with a nonvar Value,
     * throwing rather than failing on the wrong kind of argument.
     */
    static final Goal putAttributes = new Goal_2("$put_attributes") {
        @Override
        protected boolean doCall(Term t1, Term value, ProofState q) {
            VarTerm v;
            AtomTerm module;
            Attribute att;

            if (!t1.isVar())
                throw new RuntimeException("var expected; got: " + t1);
            if (value.isVar()) {
                throw new RuntimeException("nonvar expected");
            }
            v = (VarTerm) t1;
            module = _atomTfs;

            att = v.getAttribute(_atomTfs);
            q.bound.push(new AttValueResetter(v, module, att.getValue()));
            att.setValue(value);
            return true;
        }
    };

    /**
     * $delete_attributes(V) succeeds without effect when V is bound. Otherwise it saves the
     * current value, or null when V has no tfs attribute, and then clears the attribute.
     */
    static final Goal deleteAttributes = new Goal_1("$delete_attributes") {
        @Override
        protected boolean doCall(Term t1, ProofState q) {
            if (!t1.isVar()) return true;
            VarTerm v = (VarTerm) t1;
            Attribute att = v.findAttribute(_atomTfs);
            Term value;

            if (att == null)
                value = null;
            else
                value = att.getValue();

            q.bound.push(new AttValueResetter(v, _atomTfs, value));
            v.putAttribute(_atomTfs, null);
            return true;

        }
    };

    static final Goal getAttributes = new Goal_3("$get_attributes") {
        @Override
        protected boolean doCall(Term var, Term tfsArg, Term typeArg, ProofState q) {
            // A bound first argument makes the goal fail instead of throwing.
            if (!var.isVar())
                return false;

            VarTerm v = (VarTerm) var;
            Attribute att = v.findAttribute(_atomTfs);
            // The type stays 0 when V has no tfs attribute or the stored term does not unify with
            // tfsArg. Otherwise it is the stored term's first argument.
            Term type = IntTerm.ZERO;
            if (att != null) {
                Term tfs = att.getValue().deref();
                // Marking the trail lets a failed partial unify be undone before typeArg is
                // unified, so no stray bindings remain.
                int mark = q.bound.size();
                if (tfsArg.unify(tfs, q.bound)) {
                    type = tfs.arg(0).deref();
                } else {
                    // the bindings of the failed unify are undone
                    q.bound.reset(mark);
                }
            }
            return typeArg.unify(type, q.bound);
        }
    };

}
