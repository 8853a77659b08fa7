/*
 * Holds shared goal instances that the engine pushes on its code stack directly: procedure return,
 * end of a catch, switching leap mode on and off, cut and fail. The four anonymous goals throw
 * from functor(), since they stand for no predicate; RET and LEAP_OFF add no choice point and
 * throw from redo, while END_CATCH and LEAP leave a choice point whose redo undoes their effect
 * and then fails.
 */
package jap;

import jap.terms.Term;

/**
 * Predefined runtime goals.
 *
 */
class Goals {

    // runtime goals that are neither created by terms nor
    // by the compiler.
    static final Goal RET = new Goal() {

        @Override
        public boolean call(Term[] args, ProofState q) {
            // Closes the procedure frame opened by beginProc.
            q.endProc();
            return true;
        }

        @Override
        public boolean redo(Term[] args, ProofState q) {
            throw new UnsupportedOperationException("RET");
        }

        @Override
        public Functor functor() {
            throw new UnsupportedOperationException();
        }

        @Override
        public String toString() {
            return "RET";
        }
    };
    static final Goal END_CATCH = new Goal() {

        @Override
        public boolean call(Term[] args, ProofState q) {
            // The choice point means that backtracking into the catch body passes through redo,
            // which pushes a catcher state again in place of the one popped here.
            q.addChoicePoint();
            q.endProc();
            q.catcherState.pop();
            return true;
        }

        @Override
        public boolean redo(Term[] args, ProofState q) {
            q.removeChoicePoint();
            // The pushed flag is true unless an exception is still uncaught; returning false lets
            // backtracking continue past this goal.
            q.catcherState.push(!q.uncaughtException());
            return false;
        }

        @Override
        public Functor functor() {
            throw new UnsupportedOperationException();
        }

        @Override
        public String toString() {
            return "END_CATCH";
        }
    };
    static final Goal LEAP = new Goal() {

        @Override
        public boolean call(Term[] args, ProofState q) {
            // Leaping stays on until LEAP_OFF runs or backtracking reaches redo, which switches it
            // off again.
            q.addChoicePoint();
            q.isLeaping = true;
            return true;
        }

        @Override
        public boolean redo(Term[] args, ProofState q) {
            q.removeChoicePoint();
            q.isLeaping = false;
            return false;
        }

        @Override
        public Functor functor() {
            throw new UnsupportedOperationException();
        }

        @Override
        public String toString() {
            return "LEAP";
        }
    };
    static final Goal LEAP_OFF = new Goal() {

        @Override
        public boolean call(Term[] args, ProofState q) {
            // No choice point is added, so backtracking does not return here.
            q.isLeaping = false;
            return true;
        }

        @Override
        public boolean redo(Term[] args, ProofState q) {
            throw new UnsupportedOperationException("LEAP_OFF");
        }

        @Override
        public Functor functor() {
            throw new UnsupportedOperationException();
        }

        @Override
        public String toString() {
            return "LEAP_OFF";
        }
    };
    static final Goal CUT = new CutGoal();
    static final Goal FAIL = new Fail_0();
}
