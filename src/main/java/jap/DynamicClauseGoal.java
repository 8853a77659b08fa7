/*
 * Holds one predicate's clauses in a mutable list and runs them. A call tries the clauses in
 * order, unifying each stored head with the call arguments. The first match hands its clause to a
 * body executor that pushes the compiled body onto the code stack. While clauses remain, a choice
 * point keeps the iterator so redo can resume from it. retract and retractAll remove clauses by
 * head unification, and ids from a shared counter bound retract's reach.
 */
package jap;

import jap.terms.MetaVarCollectingVisitor;
import jap.terms.Term;
import jap.terms.Terms;
import jap.terms.VarStack;
import jap.terms.VarTerm;
import jap.util.DList;
import jap.util.SeqNumber;
import jap.util.Stack;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Iterator;

class DynamicClauseGoal extends AbstractGoal implements Compilable
{
    /**
     * Shared by all predicates. Each new clause takes the next number, so ids grow in creation
     * order whether the clause is prepended or appended.
     */
    public static final SeqNumber clauseCounter = new SeqNumber();

    static class Clause implements FunctorArgs, Serializable
    {
        Term[] args = Terms.EMPTY_TERM_ARRAY;

        Term head;
        Term body;
        int numVars;
        Code c1,c2;

        public String toString()
        {
            return functor.toString();
        }

        // implementation of FunctorArgs
        public Functor functor() { return functor; }
        public Term[] args() { return args; }

        long id;

        /** A clause read back from a saved state keeps its id, so later ids must lie above it. */
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
        {
            in.defaultReadObject();
            clauseCounter.advanceTo(id);
        }

        /**
         * Starts as the default executor, which compiles on first use. compile swaps in one of the
         * specialised instances, and getBodyExecutorType tells them apart by identity.
         */
        private BodyExecutor bodyExecutor = defaultBodyExecutor;

        private static class BodyExecutor implements Serializable
        {
            /**
             * Compiles the clause, then dispatches again to the executor compile installed.
             * compile sets a non-default executor on every path, so this runs at most once per
             * clause.
             */
            void execute(Clause clause, VarTerm[] vars, ProofState q)
            {
                clause.compile(q.pl);
                clause.bodyExecutor.execute(clause, vars, q);
            }
        }

        private static BodyExecutor defaultBodyExecutor = new BodyExecutor();

        private static BodyExecutor factBodyExecutor = new BodyExecutor()
        {
            void execute(Clause clause, VarTerm[] vars, ProofState q)
            {
            }
        };

        private static BodyExecutor neckCutFactBodyExecutor = new BodyExecutor()
        {
            void execute(Clause clause, VarTerm[] vars, ProofState q)
            {
                // The empty iterator keeps call from adding a choice point and keeps redo from
                // trying the remaining clauses, as a cut right after the head would.
                q.it = EMPTY_CLAUSE_ITERATOR;
            }
        };

        private static BodyExecutor rule1BodyExecutor = new BodyExecutor()
        {
            void execute(Clause clause, VarTerm[] vars, ProofState q)
            {
                // The code stack is last-in first-out, so the body copy runs before RET. Copying
                // with the head's vars array makes the body share the variables bound during head
                // unification.
                q.codeStack.push(Code.RET);
                q.codeStack.push(clause.c1.copy(vars));
                q.beginProc(clause);
            }
        };

        private static BodyExecutor rule2BodyExecutor = new BodyExecutor()
        {
            void execute(Clause clause, VarTerm[] vars, ProofState q)
            {
                q.codeStack.push(Code.RET);
                q.codeStack.push(clause.c2.copy(vars));
                q.codeStack.push(clause.c1.copy(vars));
                q.beginProc(clause);
            }
        };

        private static BodyExecutor neckCutRuleBodyExecutor = new BodyExecutor()
        {
            void execute(Clause clause, VarTerm[] vars, ProofState q)
            {
                q.it = EMPTY_CLAUSE_ITERATOR;
                rule1BodyExecutor.execute(clause, vars, q);
            }
        };

        public enum BodyExecutorType { DEFAULT, FACT, NECKCUT_FACT, RULE1, RULE2, NECKCUT_RULE };

        BodyExecutorType getBodyExecutorType()
        {
            if (bodyExecutor == factBodyExecutor) return BodyExecutorType.FACT;
            else if (bodyExecutor == neckCutFactBodyExecutor) return BodyExecutorType.NECKCUT_FACT;
            else if (bodyExecutor == rule1BodyExecutor) return BodyExecutorType.RULE1;
            else if (bodyExecutor == rule2BodyExecutor) return BodyExecutorType.RULE2;
            else if (bodyExecutor == neckCutRuleBodyExecutor) return BodyExecutorType.NECKCUT_RULE;
            else if (bodyExecutor == defaultBodyExecutor) return BodyExecutorType.DEFAULT;
            else assert false;
            return BodyExecutorType.DEFAULT;
        }

        Functor functor;

        /**
         * Copies the head arguments into args, or uses the shared empty array when the arity is 0.
         * numVars is the size of the variable list from a visitor built on the head and walked
         * over the body, if there is one. unifyHead allocates that many slots per call.
         */
        Clause(Term h, Term b, Functor functor, long id)
        {
            head = h;
            this.functor = functor;
            this.id = id;
            if (h.arity() > 0)
            {
                args = new Term[h.arity()];
                for (int i=0; i<h.arity(); i++) args[i] = h.arg(i);
            }
            else
            {
                args = Terms.EMPTY_TERM_ARRAY;
            }

            MetaVarCollectingVisitor v = new MetaVarCollectingVisitor(h);
            if (b != null)
            {
                body = b;
                body.accept(v);
            }
            numVars = v.vars.size();
        }

        /**
         * Copies each stored head argument against one shared vars array, so a variable repeated
         * across arguments maps to one fresh variable. For head p(X,X) and call p(1,2), the first
         * argument binds it to 1 and the second fails. Returns null at the first mismatch without
         * undoing bindings already trailed, which callers reset.
         */
        final VarTerm[] unifyHead(Term[] args, VarStack trail)
        {
            VarTerm[] vars;
            if (numVars > 0)
            {
                vars = new VarTerm[numVars];
            }
            else
            {
                vars = Terms.EMPTY_VAR_ARRAY;
            }

            for (int i = 0; i < this.args.length; i++)
            {
                Term a = args[i];
                Term b = this.args[i].copy(vars);
                if (!a.unify(b, trail))
                {
                    return null;
                }
            }
            return vars;
        }

        /**
         * An AndGoal at the top of the body is split so c1 and c2 can be pushed separately; any
         * other goal becomes c1 alone. A clause with no body gets the executor that does nothing.
         */
        void compile(PrologEngine pl)
        {
            Clause clause = this;
            if (clause.body != null)
            {
                Code code = Code.compile(clause.body, pl);
                boolean isNeckCut = false;
                if (code.goal instanceof AndGoal)
                {
                    AndGoal and = (AndGoal)code.goal;
                    clause.c1 = and.c1;
                    clause.c2 = and.c2;
                }
                else
                {
                    clause.c1 = code;
                }
                if (isNeckCut)
                {
                    if (clause.c1 == null) clause.bodyExecutor = neckCutFactBodyExecutor;
                    else clause.bodyExecutor = neckCutRuleBodyExecutor;
                }
                else
                {
                    if (clause.c2 == null) clause.bodyExecutor = rule1BodyExecutor;
                    else clause.bodyExecutor = rule2BodyExecutor;
                }
            }
            else
            {
                clause.bodyExecutor = factBodyExecutor;
            }
        }

        boolean isCompiled()
        {
            return bodyExecutor != defaultBodyExecutor;
        }

    } // class Clause


    private DList<Clause> _clauses = new DList<Clause>();
    /**
     * The 0-based argument positions set once by '$pred_goal_args'/2.
     */
    int[] _goalArgPositions;

    DynamicClauseGoal(Term head)
    {
        super(head.functor(), head.arity());
    }

    /**
     * doAppend places the clause after existing ones, otherwise before them. The id is drawn now,
     * so a prepended clause still has a higher id than older ones.
     */
    public void addClause(Term head, Term body, boolean doAppend)
    {
        Clause clause = new Clause(head, body, functor(), clauseCounter.next());
        if (doAppend) _clauses.addLast(clause);
        else _clauses.addFirst(clause);
    }

    /**
     * Removes the first clause with id at most uptoId whose head unifies, and keeps those bindings
     * on the trail. It returns -1 if none matched. It returns 1 if a later eligible clause also
     * unifies with fresh variables, and 0 otherwise. For example, with p(1), p(2) and an unbound
     * argument, p(1) is removed and 1 is returned.
     */
    public int retract(Term head, VarStack trail, long uptoId)
    {
        int boundSize = trail.size();
            
        Iterator<Clause> it = _clauses.iterator();
        while (it.hasNext())
        {
            Clause clause = it.next();

            // in case we're retracting from within a clause
            // retract should not have an effect on the same clause
            if (clause.id > uptoId) continue;

            boolean success = clause.unifyHead(head.args(), trail) != null;
            if (success)
            {
                it.remove();
                if (it.hasNext())
                {
                    // check for more return values
                    Term[] args = Terms.newVars(head.arity());
                    boundSize = trail.size();
                    do
                    {
                        clause = it.next();

                        // in case we're retracting from within a clause
                        // retract should not have an effect on the same clause
                        if (clause.id > uptoId) continue;

                        success = clause.unifyHead(args, trail) != null;
                        trail.reset(boundSize);
                        if (success)
                        {
                            return 1;
                        }
                    }
                    while (it.hasNext());
                }
                return 0;
            }
            else
            {
                trail.reset(boundSize);
            }
        }
        return -1;
    }

    /**
     * Removes every clause whose head unifies with the given head. A private trail is cleared
     * after each test, so no bindings survive, and clause ids are not checked.
     */
    public void retractAll(Term head)
    {
        VarStack trail = new VarStack(null);
        Iterator<Clause> it = _clauses.iterator();
        while (it.hasNext())
        {
            Clause clause = it.next();
            boolean success = clause.unifyHead(head.args(), trail) != null;
            trail.reset();
            if (success)
            {
                it.remove();
            }
        }
    }

    public int getNumClauses()
    {
        return _clauses.size();
    }

    StaticClauseGoal compileToStatic()
    {
        return new StaticClauseGoal(this, _clauses);
    }

    void setDynamic(boolean b)
    {
        _isDynamic = b;
    }

    boolean isDynamic()
    {
        return _isDynamic;
    }
    private boolean _isDynamic;

    ///////////////////////////////////////////////////////////
    //
    // Goal implementation
    //

    private boolean doCall(Term[] args, Iterator<Clause> it, ProofState q)
    {
        // Tries clauses from the iterator's current position. The first head that unifies runs its
        // body executor, and the iterator is left just past it for redo. A failed head's bindings
        // and queued attribute code are undone before the next clause.
        int boundSize = q.bound.size();
        while (it.hasNext())
        {
            Clause clause = it.next();

            VarTerm[] vars = clause.unifyHead(args, q.bound);

            if (vars != null)
            {
                clause.bodyExecutor.execute(clause, vars, q);

                return true;
            }

            q.bound.reset(boundSize);
            q.attCodeStack.reset();
        }
        return false;
    }

    /**
     * Shared empty iterator that ends clause search early, after a neck-cut executor or when an
     * exception is pending.
     */
    private static final Iterator<Clause> EMPTY_CLAUSE_ITERATOR = new DList<Clause>().iterator();

    Iterator<Clause> getClauseIterator(Term[] args)
    {
        return _clauses.iterator();
    }

    Iterable<Clause> getClauses()
    {
        return _clauses;
    }

    /**
     * These stack tops and the trail size are taken before any unification, so a choice point made
     * afterwards restores the state from before this call.
     */
    public boolean call(Term[] args, ProofState q)
    {
        // remember stack states in case we need to create a choice point
        CodeStack.Link codeStack = q.codeStack.getTopLink();
        IntStack.Link counterStack = q.choicePointCounterStack.getTopLink();
        Stack.Link<FunctorArgs> callStack = q.callStack.getTopLink();
        int boundSize = q.bound.size();

        // setup and execute first clause
        q.it = getClauseIterator(args);
        boolean ok = doCall(args, q.it, q);

        // create choice point if more clauses
        if (ok && q.it.hasNext())
        {
            q.addChoicePointIt(codeStack, counterStack, callStack, boundSize);
        }

        return ok;
    }

    public boolean redo(Term[] args, ProofState q)
    {
        // Pops the choice point and resumes its stored clause iterator. A pending exception
        // substitutes the empty iterator, so no further clause runs and redo fails.
        ChoicePoint cp = q.choicePointStack.pop();

        // set iterator to next choice
        if (q.exception != null)
        {
            q.it = EMPTY_CLAUSE_ITERATOR;
        }
        else
        {
            q.it = cp.dynamicClauseIt;
        }

        if (doCall(args, q.it, q))
        {
            // add back *our* attribute goals
            while(!q.attCodeStack.isEmpty())
            {
                q.codeStack.push(q.attCodeStack.pop());
            }

            // prepare new choice point
            if (q.it.hasNext())
            {
                // pushNew is called on the choice point stack only while clauses remain for a
                // later retry.
                q.choicePointStack.pushNew();
            }

            return true;
        }
        return false;
    }

    /**
     * Compiles only clauses still on the default executor, so repeated calls do not recompile.
     */
    @Override public void compile(PrologEngine pl)
    {
        for (Clause clause : _clauses)
        {
            if (!clause.isCompiled()) clause.compile(pl);
        }
    }

}
