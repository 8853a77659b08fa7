/*
 * Compiles Prolog goal terms into Code trees that pair a Goal with its argument terms.
 * compile(Term) maps ','/2, ';'/2 and '->'/2 to AndOrGoal nodes with compiled children, and a ';'
 * whose left side is '->'(If,Then) becomes an if-then-else node. is/2, </2 and >/2 precompile
 * their arithmetic, \+ precompiles its goal, and call/1 on a non-variable and Module:Goal are
 * unwrapped. Other terms are looked up in the engine and passed to compile(Goal, Term[],
 * PrologEngine), which applies first-argument clause selection. Code with no variable arguments or
 * children stays a plain Code, whose copy returns itself; the rest becomes NonGroundCode. The RET,
 * END_CATCH and other static codes are shared control markers.
 */
package jap;

import jap.terms.AtomTerm;
import jap.terms.Term;
import jap.terms.Terms;
import jap.terms.VarTerm;

import java.io.Serializable;

class Code implements Serializable {

    Goal goal;
    Term[] args;

    Code() {
    }

    Code(Goal g) {
        this.goal = g;
    }

    Code(Goal g, Term[] args) {
        this.goal = g;
        this.args = args;
    }

    @Override
    public String toString() {
        if (goal != null) {
            return goal.toString();
        } else {
            return "nullGoal";
        }
    }

    /**
     * Ground code has no variables to rename, so the same instance is shared.
     */
    Code copy(VarTerm[] vars) {
        return this;
    }

    static Code compile(Goal g, Term[] args, PrologEngine pl) {
        if (args.length > 0 && g instanceof StaticClauseGoal) {
            StaticClauseGoal scg = (StaticClauseGoal) g;
            // For static predicates the first argument may narrow the goal to fewer clauses; null
            // keeps the whole predicate.
            Goal firstArgGoal = scg.selectClauseByFirstArg(args[0]);
            if (firstArgGoal != null) {
                g = firstArgGoal;
            }
        }

        boolean ground = true;

        Term[] codeArgs = Terms.EMPTY_TERM_ARRAY;
        if (args.length > 0) {
            codeArgs = new Term[args.length];
            for (int i = 0; i < args.length; i++) {
                Term arg = args[i];
                codeArgs[i] = arg;
                // One non-ground argument is enough: foo(a, X) gives NonGroundCode, while foo(a,
                // b) and any zero-argument goal give plain Code.
                if (!arg.isGround()) {
                    ground = false;
                }
            }
        }

        Code code = ground ? new Code(g) : new NonGroundCode(g);
        code.args = args;
        return code;
    }

    static Code compile(Term term, PrologEngine pl) {
        if (pl._isVeryVerbose) {
            String fun;
            try {
                fun = term.functor() + "/" + term.arity();
            } catch (UnsupportedOperationException ex) {
                fun = term.toString();
            }
            System.err.println("-- compiling: " + fun);
        }

        // The resulting call(X) is not unwrapped later, because call/1 is only replaced when its
        // argument is not a variable.
        if (term.isVar()) {
            // a variable goal is wrapped in call/1
            term = Terms.getTermFactory().newCompound("call", new Term[]{term});
        } else {
            if (!term.isCallable()) {
                pl.error("not callable", term);
            }
        }
        AtomTerm f = term.functor();
        AndOrGoal andOr = null;
        if (f == Terms.COMMA) {
            andOr = new AndGoal();
        } else if (f == Terms.SEMICOLON) {
            // check if it is if-then-else
            if (term.arity() == 2) {
                Term lhs = term.arg(0);
                if (lhs.isCompound() && lhs.functor() == Terms.ARROW && lhs.arity() == 2) {
                    andOr = new IfThenElseGoal();
                    AndOrGoal ifThen = new IfThenGoal();
                    ifThen.c1 = compile(lhs.arg(0), pl); // if
                    ifThen.c2 = compile(lhs.arg(1), pl); // then

                    andOr.c1 = new AndOrNonGroundCode(ifThen); // '->'(If,Then)
                    andOr.c2 = compile(term.arg(1), pl); // Else

                    boolean ground = !(andOr.c1 instanceof NonGroundCode)
                            && !(andOr.c2 instanceof NonGroundCode);

                    return ground ? new Code(andOr) : new AndOrNonGroundCode(andOr);
                }
            }
            andOr = new OrGoal();
        } else if (f == Terms.ARROW) {
            andOr = new IfThenStandaloneGoal();
        }
        // An and/or functor with an arity other than 2 leaves andOr unused and falls through to an
        // ordinary goal lookup.
        if (andOr != null && term.arity() == 2) {
            andOr.c1 = compile(term.arg(0), pl);
            andOr.c2 = compile(term.arg(1), pl);

            // The node is plain Code only when both children are plain Code.
            boolean ground = !(andOr.c1 instanceof NonGroundCode) && !(andOr.c2 instanceof NonGroundCode);

            return ground ? new Code(andOr) : new AndOrNonGroundCode(andOr);
        }

        // is/2, </2 and >/2 compile their arithmetic once, here. The code still keeps the raw argument
        // terms and is always non-ground.
        if (f == Terms.IS && term.arity() == 2) {
            Term texpr = term.arg(1);
            AritExpr expr = AritExpr.compile(texpr);
            Goal g = new CompiledIsGoal(expr);
            Code code = new NonGroundCode(g);
            code.args = new Term[]{term.arg(0), term.arg(1)}; // X, texpr
            return code;
        } else if (f == Terms.LESS_THAN && term.arity() == 2) {
            final AritExpr expr0 = AritExpr.compile(term.arg(0));
            final AritExpr expr1 = AritExpr.compile(term.arg(1));
            Goal g = new CompiledLessThanGoal(expr0, expr1);
            Code code = new NonGroundCode(g);
            code.args = new Term[]{term.arg(0), term.arg(1)}; // E1 < E2
            return code;
        } else if (f == Terms.GREATER_THAN && term.arity() == 2) {
            Goal g = new CompiledGreaterThanGoal(AritExpr.compile(term.arg(0)), AritExpr.compile(term.arg(1)));
            Code code = new NonGroundCode(g);
            code.args = new Term[]{term.arg(0), term.arg(1)}; // E1 > E2
            return code;
        } else if (f == Terms.BACKSLASH_PLUS && term.arity() == 1) {
            Term arg = term.arg(0);
            Code code;
            // A variable goal cannot be compiled yet, so the ordinary \+/1 goal is looked up and
            // gets it at run time.
            if (arg.isVar()) {
                code = new NonGroundCode(pl.lookupGoal(term));
                code.args = new Term[]{arg};
            } else {
                final Code innerCode = compile(arg, pl);
                Goal goal = new CompiledNegationAsFailureGoal(innerCode);
                // copy is overridden so each copy wraps its own copy of the inner code instead of
                // sharing innerCode.
                code = new NonGroundCode(goal) {
                    @Override
                    Code copy(VarTerm[] vars) {
                        return new NonGroundCode(new CompiledNegationAsFailureGoal(innerCode.copy(vars)));
                    }
                };

            }
            return code;
        }

        if (term.functor() == Terms.CALL && term.arity() == 1 && !term.arg(0).isVar()) {
            // replace call/1 with the term itself if not var
            return compile(term.arg(0), pl);
        }

        if (term.functor() == Terms.COLON && term.arity() == 2) {
            // ignore the qualifier, compile only the right-hand side
            return compile(term.arg(1), pl);
        }

        // Every other goal: lookupGoal finds the goal for the term, and its argument terms become
        // the code's arguments.
        Goal g = pl.lookupGoal(term);
        return compile(g, term.args(), pl);
    }
    /**
     * Argument-free control markers; as plain Code, copying returns the same shared instance.
     */
    static final Code RET = new Code(Goals.RET);
    static final Code END_CATCH = new Code(Goals.END_CATCH);
    static final Code CUT = new Code(Goals.CUT);
    static final Code FAIL = new Code(Goals.FAIL);
    static final Code LEAP = new Code(Goals.LEAP);
    static final Code LEAP_OFF = new Code(Goals.LEAP_OFF);
}
