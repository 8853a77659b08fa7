/*
 * Implements sprintf/3. The atom in the first argument is used as a java.util.Formatter pattern
 * and the list elements become its arguments. The formatted text is unified with the third
 * argument as an atom.
 */
package jap;

import jap.terms.Term;
import jap.terms.Terms;

import java.util.LinkedList;
import java.util.List;

class SPrintf_3
        extends Goal_3 {

    SPrintf_3() {
        super("sprintf");
    }

    @Override
    protected boolean doCall(Term format, Term argList,
                             Term result, ProofState state) {
        if (!format.isAtom()) {
            throw new RuntimeException("atom expected as arg1, got: "
                                       + format);
        }
        if (!Terms.isList(argList)) {
            throw new RuntimeException("list expected as arg2, got: "
                                       + argList);
        }
        // Each element is dereferenced first, so a bound variable yields its value. Ints, floats
        // and atoms become Java values; anything else is passed as the Term itself.
        List<Object> formatArgs = new LinkedList<Object>();
        for (Term t : Terms.iterable(argList)) {
            t = t.deref();
            Object arg;
            if (t.isInt()) {
                arg = t.ival();
            } else if (t.isFloat()) {
                arg = t.fval();
            } else if (t.isAtom()) {
                arg = t.sval();
            } else {
                arg = t;
            }
            formatArgs.add(arg);
        }
        // A pattern that does not suit its arguments, such as %d given an atom, makes
        // String.format throw.
        String s = String.format(format.sval(), formatArgs.toArray());
        return state.unify(result, Terms.atom(s));
    }
}
