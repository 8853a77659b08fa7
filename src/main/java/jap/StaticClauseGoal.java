/*
 * Runs a predicate with a fixed clause set built from a DynamicClauseGoal. A call scans the
 * clauses in order: each unifies the caller's arguments with a fresh Copy of its head and body
 * code, and a BodyExecutor then pushes that code onto state.codeStack. The untried rest of the
 * clauses is left in state.sit, from which call or redo records a choice point. When all first
 * arguments are non-variable with distinct hashes, _firstArgMap lets call go straight to one
 * clause without a choice point. Copies are recycled through a per-clause pool fed by Copy.reset.
 */
package jap;

import jap.terms.Term;
import jap.terms.Terms;
import jap.terms.VarTerm;
import jap.util.DList;
import jap.util.Stack;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

class StaticClauseGoal
        extends AbstractGoal
        implements Compilable {

    /**
     * A clause in runnable form. It holds the head arguments, the body code in c1 and an optional
     * c2, numVars (which sizes each copy's variable array) and the executor chosen for the body's
     * shape.
     */
    static class Clause
            extends Goal
            implements FunctorArgs, Serializable {

        public Term[] args() {
            return args;
        }
        Term[] args = Terms.EMPTY_TERM_ARRAY;
        Functor functor;

        @Override
        public Functor functor() {
            return functor;
        }
        Term head;
        Term body;
        int index;
        int numVars;
        Code c1;
        Code c2;

        @Override
        public String toString() {
            return functor + ":" + index;
        }
        private static final int[] EMPTY_INT_ARRAY = new int[0];
        protected BodyExecutor bodyExecutor;
        /**
         * The copy taken by the latest head unification. The rule executors read its c1 and c2, so
         * unifyHead or call must set it before bodyExecutor runs.
         */
        protected Copy _activeCopy;

        @Override
        public boolean call(Term[] fargs, ProofState state) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public boolean redo(Term[] args, ProofState state) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        /**
         * A singly linked list of the copy's variables that were not attributed when the copy was
         * made.
         */
        private static final class VarList
                implements Serializable {

            VarTerm v;
            VarList next;

            VarList(VarTerm v, VarList next) {
                this.v = v;
                this.next = next;
            }
        }

        /**
         * A fresh instance of one clause whose variables are shared between its arguments and body
         * code. It extends VarTerm so that it can be pushed on state.bound, and its reset returns
         * it to the clause's pool.
         */
        final static class Copy
                extends VarTerm {

            Term[] _args;
            VarTerm[] vars;
            VarList nonAttVars;
            Code _c1;
            Code _c2;
            Clause _c;
            Copy next;
            boolean inUse = true;

            /**
             * All head arguments plus c1 and c2 are copied against one vars array. A variable used
             * in both head and body therefore maps to the same new VarTerm everywhere.
             */
            Copy(Clause source) {
                if (source.numVars > 0) {
                    vars = new VarTerm[source.numVars];
                } else {
                    vars = Terms.EMPTY_VAR_ARRAY;
                }
                if (source.args.length > 0) {
                    _args = new Term[source.args.length];
                    for (int i = 0; i < _args.length; i++) {
                        _args[i] = source.args[i].copy(vars);
                    }
                } else {
                    _args = Terms.EMPTY_TERM_ARRAY;
                }
                _c = source;
                if (source.c1 != null) {
                    _c1 = _c.c1.copy(vars);
                }
                if (source.c2 != null) {
                    _c2 = _c.c2.copy(vars);
                }
                // Runs after the copying so that vars is filled; the list ends up newest-first.
                for (int i = 0; i < vars.length; i++) {
                    VarTerm v = vars[i];
                    if (!v.isAttVar()) {
                        nonAttVars = new VarList(v, nonAttVars);
                    }
                }
            }

            @Override
            public void reset() {
                if (_c.numOldCopies < MAX_OLD_COPIES) {
                    next = _c._oldCopy;
                    _c._oldCopy = this;
                    _c.numOldCopies++;
                    for (VarList vl = nonAttVars; vl != null; vl = vl.next) {
                        vl.v.setAttributes(null);
                    }
                }
            }
        }

        /**
         * A clause still on the default executor has not been compiled.
         */
        boolean isCompiled() {
            return bodyExecutor != defaultBodyExecutor;
        }

        /**
         * Base executor, used as the default. compile always installs one of the other executors,
         * so execute delegates only once.
         */
        private static class BodyExecutor
                implements
                Serializable {

            void execute(Clause clause, ProofState state) {
                // compile on first use, then run the executor chosen by compile
                clause.compile(state.pl);
                clause.bodyExecutor.execute(clause, state);
            }
        }
        protected static BodyExecutor defaultBodyExecutor = new BodyExecutor();
        /**
         * Facts have no body, so nothing is pushed.
         */
        private static BodyExecutor factBodyExecutor = new BodyExecutor() {

            @Override
            void execute(Clause clause, ProofState state) {
            }
        };
        /**
         * Clears state.sit so no remaining clauses are tried and the call leaves no choice point.
         */
        private static BodyExecutor neckCutFactBodyExecutor = new BodyExecutor() {

            @Override
            void execute(Clause clause, ProofState state) {
                state.sit = null;
            }
        };
        private static BodyExecutor rule1BodyExecutor = new BodyExecutor() {

            @Override
            void execute(Clause clause, ProofState state) {
                // The stack is last-in first-out: c1 is pushed last so it runs first, followed by
                // RET for the procedure begun by beginProc.
                state.codeStack.push(Code.RET);
                state.codeStack.push(clause._activeCopy._c1);
                state.beginProc(clause);
            }
        };
        private static BodyExecutor rule2BodyExecutor = new BodyExecutor() {

            @Override
            void execute(Clause clause, ProofState state) {
                // A conjunction body pushes RET, c2, c1, so c1 runs, then c2, then RET.
                state.codeStack.push(Code.RET);
                state.codeStack.push(clause._activeCopy._c2);
                state.codeStack.push(clause._activeCopy._c1);
                state.beginProc(clause);
            }
        };
        private static BodyExecutor neckCutRuleBodyExecutor = new BodyExecutor() {

            @Override
            void execute(Clause clause, ProofState state) {
                // Drops the alternatives as for a fact, then runs the body like a one-part rule.
                state.sit = null;
                rule1BodyExecutor.execute(clause, state);
            }
        };
        /**
         * Pool of copies released on backtracking, reused by getCopy instead
         * of allocating a new copy on every call.
         */
        transient Copy _oldCopy;
        /**
         * The pool fields are transient, so after deserialization the pool is empty and the counts
         * restart at zero.
         */
        transient int numOldCopies;
        transient int numCreatedCopies;

        /**
         * Takes the arguments, body, code and variable count from the dynamic clause. A DEFAULT
         * executor type leaves compiling to the first call.
         */
        void init(Term head, Functor functor, int index, DynamicClauseGoal.Clause dynClause) {
            this.head = head;
            this.functor = functor;
            this.index = index;
            args = dynClause.args;
            body = dynClause.body;
            c1 = dynClause.c1;
            c2 = dynClause.c2;
            numVars = dynClause.numVars;
            switch (dynClause.getBodyExecutorType()) {
                case DEFAULT:
                    bodyExecutor = defaultBodyExecutor;
                    break;
                case FACT:
                    bodyExecutor = factBodyExecutor;
                    break;
                case NECKCUT_FACT:
                    bodyExecutor = neckCutFactBodyExecutor;
                    break;
                case RULE1:
                    bodyExecutor = rule1BodyExecutor;
                    break;
                case RULE2:
                    bodyExecutor = rule2BodyExecutor;
                    break;
                case NECKCUT_RULE:
                    bodyExecutor = neckCutRuleBodyExecutor;
                    break;
                default:
                    assert false;
            }
        }

        /**
         * Compiles the body with Code.compile. A top-level AndGoal is split into c1 and c2, and
         * any other body goes into c1, picking rule2 or rule1 by whether c2 is set. A clause
         * without a body becomes a fact. The new c1 and c2 reach only copies made after this.
         */
        void compile(PrologEngine pl) {
            Clause clause = this;

            // For a five-argument predicate whose name starts with "u_" and whose fifth argument
            // is a list, each element of that list is first replaced by compiled code.
            if (functor().symbol().sval().startsWith("u_") && args.length == 5 && args[4].isList()) {
                args[4] = compileCodeList(args[4], pl);
            }

            if (clause.body != null) {
                Code code = Code.compile(clause.body, pl);
                boolean isNeckCut = false;
                if (code.goal instanceof AndGoal) {
                    AndGoal and = (AndGoal) code.goal;
                    clause.c1 = and.c1;
                    clause.c2 = and.c2;
                } else {
                    clause.c1 = code;
                }
                if (isNeckCut) {
                    if (clause.c1 == null) {
                        clause.bodyExecutor = neckCutFactBodyExecutor;
                    } else {
                        clause.bodyExecutor = neckCutRuleBodyExecutor;
                    }
                } else if (clause.c2 == null) {
                    clause.bodyExecutor = rule1BodyExecutor;
                } else {
                    clause.bodyExecutor = rule2BodyExecutor;
                }
            } else {
                clause.bodyExecutor = factBodyExecutor;
            }
        }

        /**
         * Walks the list by arg(0) and arg(1) until LIST_TERMINATOR. It rebuilds the list in order
         * from CodeTerms that keep each element's functor and arguments along with its compiled
         * Code.
         */
        private Term compileCodeList(Term ls0, PrologEngine pl) {
            LinkedList<Term> ll = new LinkedList<Term>();
            for (Term ls = ls0; ls != Terms.LIST_TERMINATOR; ls = ls.arg(1)) {
                Term t = ls.arg(0);
                Code code = Code.compile(t, pl);
                CodeTerm codeTerm = new CodeTerm(t.functor(), t.args(), code);
                ll.add(codeTerm);
            }
            return Terms.getTermFactory().newList(ll);
        }
        /**
         * Caps both the number of pooled copies per clause and the number of created copies that
         * get trailed.
         */
        static int MAX_OLD_COPIES = 100;

        /**
         * Takes the most recently pooled copy if there is one; otherwise it builds and counts a
         * new copy, so only new copies raise numCreatedCopies.
         */
        protected Copy getCopy() {
            Copy copy;
            if (_oldCopy != null) {
                copy = _oldCopy;
                _oldCopy = _oldCopy.next;
                numOldCopies--;
                copy.inUse = true;
            } else {
                copy = new Copy(this); // may become old
                numCreatedCopies++;
            }
            return copy;
        }

        /**
         * Compiling before getCopy matters, because a new copy takes c1 and c2 as they are at that
         * moment.
         */
        boolean unifyHead(Term[] args, ProofState state) {

            if (bodyExecutor == defaultBodyExecutor) {
                compile(state.pl);
            }

            _activeCopy = getCopy();

            if (numCreatedCopies < MAX_OLD_COPIES) { //else never to be used again
                state.bound.push(_activeCopy);
            }

            // Unifies left to right and stops at the first mismatch. Bindings made so far stay on
            // state.bound for the caller to roll back.
            for (int i = 0; i < this.args.length; i++) {
                Term actualArg = args[i];
                Term headArg = _activeCopy._args[i];
                if (!actualArg.unify(headArg, state.bound)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Chosen by a first-argument lookup with an equal key, so it unifies only from the second
     * argument on and leaves no alternatives.
     */
    static class UniqueFirstArgClause
            extends Clause {

        @Override
        public boolean call(Term[] fargs, ProofState state) {
            int boundSize = state.bound.size();
            // With sit cleared, the caller sees no remaining clauses and records no choice point.
            state.sit = null;
            // compiled first, as in unifyHead, so the copy holds the compiled body
            if (bodyExecutor == defaultBodyExecutor) {
                compile(state.pl);
            }
            _activeCopy = getCopy();
            if (numCreatedCopies < MAX_OLD_COPIES) {
                state.bound.push(_activeCopy);
            }
            for (int i = 1; i < this.args.length; i++) {
                Term actualArg = fargs[i];
                Term headArg = _activeCopy._args[i];
                if (!actualArg.unify(headArg, state.bound)) {
                    // Rolls back to the size taken before the copy was pushed, which undoes
                    // partial bindings along with the copy's trail entry.
                    state.bound.reset(boundSize);
                    return false;
                }
            }
            bodyExecutor.execute(this, state);
            return true;
        }
    }

    /**
     * Used when the predicate has exactly one clause. It works like UniqueFirstArgClause but
     * unifies every argument, since no lookup has matched the first one.
     */
    static class SingletonClause
            extends Clause {

        @Override
        public boolean call(Term[] fargs, ProofState state) {
            int boundSize = state.bound.size();
            state.sit = null;
            // compiled first, as in unifyHead, so the copy holds the compiled body
            if (bodyExecutor == defaultBodyExecutor) {
                compile(state.pl);
            }
            _activeCopy = getCopy();
            if (numCreatedCopies < MAX_OLD_COPIES) {
                state.bound.push(_activeCopy);
            }
            for (int i = 0; i < this.args.length; i++) {
                Term actualArg = fargs[i];
                Term headArg = _activeCopy._args[i];
                if (!actualArg.unify(headArg, state.bound)) {
                    state.bound.reset(boundSize);
                    return false;
                }
            }
            bodyExecutor.execute(this, state);
            return true;
        }
    }

    /**
     * A singly linked clause list in source order; each node's next is the rest that redo resumes
     * from.
     */
    static class ClauseList
            implements
            Serializable {

        Clause clause;
        ClauseList next;
    }
    ClauseList _clauses;
    int _numClauses;

    int getNumClauses() {
        return _numClauses;
    }
    /**
     * Stays the shared empty map unless the constructor finds unique first arguments.
     */
    Map<Term, UniqueFirstArgClause> _firstArgMap = Collections.EMPTY_MAP;
    private boolean _isUniqFirstArg;

    boolean isUniqFirstArg() {
        // One clause or none also counts as unique, since there is never more than one candidate.
        return _isUniqFirstArg || _numClauses < 2;
    }

    /**
     * Returns the clause to try for a first argument, or null when all clauses must be considered.
     * A single clause is returned for any argument; otherwise the argument must be ground and
     * equal to a map key.
     */
    Goal selectClauseByFirstArg(Term firstArg) {
        if (_numClauses == 1) {
            return _clauses.clause;
        }
        // a key with variables could match a clause whose head does not unify with it
        if (!firstArg.isGround()) {
            return null;
        }
        return _firstArgMap.get(firstArg);
    }

    /**
     * Tries clauses from it onwards, undoing state.bound and resetting attCodeStack after each
     * failed head. On success, state.sit holds the untried rest (null after the last clause) and
     * the body executor runs, which may clear sit again. For example, with clauses p(1), p(2),
     * p(3) and the call p(2), the first head fails and is undone and the second matches, leaving
     * sit at the node for p(3).
     */
    private boolean doCall(Term[] args, ClauseList it, ProofState state) {
        int boundSize = state.bound.size();
        Clause clause;
        for (;;) {
            clause = it.clause;
            it = it.next;
            if (clause.unifyHead(args, state)) {
                break;
            }
            state.bound.reset(boundSize);
            state.attCodeStack.reset();
            if (it == null) {
                state.sit = it;
                return false;
            }
        }
        state.sit = it;
        clause.bodyExecutor.execute(clause, state);
        return true;
    }

    @Override
    public boolean call(Term[] args, ProofState state) {
        if (_isUniqFirstArg) {
            // A first argument not in the map, such as an unbound variable, falls through to the
            // full scan.
            Goal g = _firstArgMap.get(args[0].deref());
            if (g != null) {
                return g.call(args, state);
            }
        }
        // The stack tops and trail size are captured before any clause is tried so that a choice
        // point can restore them.
        CodeStack.Link codeStack = state.codeStack.getTopLink();
        IntStack.Link counterStack = state.choicePointCounterStack.getTopLink();
        Stack.Link<FunctorArgs> callStack = state.callStack.getTopLink();
        int boundSize = state.bound.size();
        args = Terms.deref(args);
        boolean ok = doCall(args, _clauses, state);
        // A choice point is added only when clauses remain untried.
        if (ok && state.sit != null) {
            state.addChoicePointSit(codeStack, counterStack, callStack, boundSize);
        }
        return ok;
    }

    @Override
    public boolean redo(Term[] args, ProofState state) {
        // The popped choice point holds the remaining clause list; a pending exception abandons
        // it.
        ChoicePoint cp = state.choicePointStack.pop();
        if (state.exception != null) {
            state.sit = null;
        } else {
            state.sit = cp.staticClauseIt;
        }
        if (state.sit != null) {
            if (doCall(args, state.sit, state)) {
                // Entries left on attCodeStack go onto codeStack above the body code just pushed,
                // so they run first.
                while (!state.attCodeStack.isEmpty()) {
                    state.codeStack.push(state.attCodeStack.pop());
                }
                if (state.sit != null) {
                    // The new choice point stores only the next remaining clauses for the
                    // following redo.
                    ChoicePoint ncp = state.choicePointStack.pushNew();
                    ncp.staticClauseIt = state.sit;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Compiles every clause not yet compiled, ahead of first use.
     */
    public void compile(PrologEngine pl) {
        for (ClauseList clauseList = _clauses; clauseList != null; clauseList = clauseList.next) {
            Clause clause = clauseList.clause;
            if (!clause.isCompiled()) {
                clause.compile(pl);
            }
        }
    }

    /**
     * Requires at least one clause, because the do-while takes an element before checking. Clauses
     * are visited last to first and each is prepended, so _clauses ends in source order; --n gives
     * 0-based positions, with three clauses getting indexes 2, 1, 0 as visited. A lone clause
     * becomes a SingletonClause, a clause with a unique first argument becomes a
     * UniqueFirstArgClause keyed by that argument, and any other becomes a plain Clause.
     */
    StaticClauseGoal(DynamicClauseGoal dynClauseGoal, DList<DynamicClauseGoal.Clause> clauses) {
        super(dynClauseGoal.functor());
        _numClauses = clauses.size();
        Iterator<DynamicClauseGoal.Clause> descClauseIt = clauses.descendingIterator();
        int n = clauses.size();
        // The arity check comes first because the helper reads args[0].
        _isUniqFirstArg = dynClauseGoal.functor().arity() > 0 && isUniqFirstArg(clauses);
        if (_isUniqFirstArg) {
            _firstArgMap = new HashMap<Term, UniqueFirstArgClause>();
        }
        do {
            StaticClauseGoal.ClauseList cl = new StaticClauseGoal.ClauseList();
            DynamicClauseGoal.Clause dynClause = descClauseIt.next();
            if (_numClauses == 1) {
                cl.clause = new SingletonClause();
            } else if (_isUniqFirstArg) {
                UniqueFirstArgClause ufac = new UniqueFirstArgClause();
                _firstArgMap.put(dynClause.args[0], ufac);
                cl.clause = ufac;
            } else {
                cl.clause = new StaticClauseGoal.Clause();
            }
            cl.clause.init(dynClause.head, dynClauseGoal.functor(), --n, dynClause);
            cl.next = _clauses;
            _clauses = cl;
        } while (descClauseIt.hasNext());
    }

    /**
     * Decides conservatively: a variable first argument or a repeated hash code, even one from
     * different terms, gives false. For p(a), p(b), p(a), the third hash repeats, so the map is
     * not used.
     */
    private static boolean isUniqFirstArg(Iterable<DynamicClauseGoal.Clause> clauses) {
        Set<Integer> firstArgHashes = new HashSet<Integer>();
        for (DynamicClauseGoal.Clause clause : clauses) {
            Term firstArg = clause.args[0];
            if (firstArg.isVar()) {
                return false;
            }
            if (!firstArgHashes.add(firstArg.hashCode())) {
                return false;
            }
        }
        return true;
    }
}
