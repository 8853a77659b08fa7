/*
 * Implements call/1: dereferences the goal and throws if it is not callable. Otherwise it calls
 * beginProc and schedules the goal's code. A CodeTerm supplies its own code; any other term is
 * compiled against the engine.
 */
package jap;

import jap.terms.Term;
import jap.terms.Terms;

class Call_1 extends AbstractGoal {
    Call_1() {
        super(Terms.newAtom("call"), 1);
    }

    @Override
    public boolean call(Term[] args, ProofState q) {

        Term term = args[0].deref();
        if (!term.isCallable()) {
            String err = "Not callable: ";
            if (term.isVar()) {
                // An unbound variable has no readable text, so its hash code identifies it in the
                // message.
                err += " var id: " + term.hashCode();
            } else
                err += term;
            throw new RuntimeException(err);
        }

        q.beginProc();
        Code code;
        if (term instanceof CodeTerm) {
            code = ((CodeTerm) term).getCode();
        } else {
            code = Code.compile(term, q.pl);
        }

        // RET is pushed beneath the goal's code, so the goal's code is popped first and RET is
        // taken only after it.
        q.codeStack.push(Code.RET);
        q.codeStack.push(code);

        return true;
    }

}
