/*
 * Compiles arithmetic terms into trees of AritExpr nodes and evaluates them as doubles. compile
 * maps a variable to the shared VAR node and a number to a Constant. A compound becomes a fresh
 * instance of the function registered under its name and arity; its arguments are compiled
 * recursively and simplify then folds the constant parts. eval receives the term the tree came
 * from and walks it alongside the tree: each node evaluates the term's argument at its own
 * position, so a VAR node reads whatever number is bound there at that moment. _funbase holds the
 * registered functions by arity and name.
 */
package jap;

import jap.terms.Term;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

abstract class AritExpr implements Serializable {

    /**
     * Base of operator nodes. The arity picks the _funbase slot, and setArg fills the argument
     * positions during compile.
     */
    static abstract class Function extends AritExpr {
        private int _arity;

        Function(int arity) {
            _arity = arity;
        }

        int arity() {
            return _arity;
        }

        void setArg(int i, AritExpr f) {
            throw new UnsupportedOperationException();
        }

        /**
         * The default keeps the node as it is; unary and binary functions override this to fold
         * constant arguments.
         */
        AritExpr simplify() {
            return this;
        }

    }

    static abstract class BinaryFunction extends Function {
        AritExpr arg0, arg1;

        BinaryFunction() {
            super(2);
        }

        @Override
        void setArg(int i, AritExpr f) {
            if (i == 0) {
                arg0 = f;
            } else if (i == 1) {
                arg1 = f;
            } else
                throw new IllegalArgumentException("pos: " + i);
        }

        @Override
        double eval(Term t) {
            Term[] args = t.args();
            return eval(arg0.eval(args[0]), arg1.eval(args[1]));
        }

        abstract double eval(double f1, double f2);

        /**
         * Stands in for a node whose first argument is constant. Only the second argument is still
         * evaluated from the term, at position 1.
         */
        private static class Binder1st extends AritExpr {

            BinaryFunction _f;
            double _arg0;

            Binder1st(BinaryFunction f, double arg0) {
                _f = f;
                _arg0 = arg0;
            }

            @Override
            double eval(Term t) {
                return _f.eval(_arg0, _f.arg1.eval(t.arg(1)));
            }
        }

        /**
         * Stands in for a node whose second argument is constant. Only the first argument is still
         * evaluated from the term, at position 0.
         */
        private static class Binder2nd extends AritExpr {

            BinaryFunction _f;
            double _arg1;

            Binder2nd(BinaryFunction f, double arg1) {
                _f = f;
                _arg1 = arg1;
            }

            @Override
            double eval(Term t) {
                return _f.eval(_f.arg0.eval(t.arg(0)), _arg1);
            }
        }

        /**
         * Example: for 2*3 both children are Constants, so the node becomes Constant(6.0). For X*3
         * it becomes a Binder2nd holding 3.0, and X is read from the term at evaluation time.
         */
        @Override
        AritExpr simplify() {
            if (arg0 instanceof Constant) {
                if (arg1 instanceof Constant) {
                    return new Constant(eval(arg0.eval(null), arg1.eval(null)));
                } else {
                    return new Binder1st(this, arg0.eval(null));
                }
            } else if (arg1 instanceof Constant) {
                return new Binder2nd(this, arg1.eval(null));
            }
            return this;
        }
    }

    static abstract class UnaryFunction extends Function {
        AritExpr arg0;

        UnaryFunction() {
            super(1);
        }

        @Override
        void setArg(int i, AritExpr f) {
            if (i == 0)
                arg0 = f;
            else
                throw new IllegalArgumentException("pos: " + i);
        }

        @Override
        double eval(Term t) {
            return eval(arg0.eval(t.arg(0)));
        }

        abstract double eval(double f);

        /**
         * Folds in place: the constant child is reused with its value replaced, so -(4) returns
         * that same Constant now holding -4.0.
         */
        @Override
        AritExpr simplify() {
            if (arg0 instanceof Constant) {
                Constant c = (Constant) arg0;
                c._value = eval(c._value);
                return c;
            }
            return this;
        }
    }

    static class UnaryPlus extends UnaryFunction {
        @Override
        double eval(double f) {
            return f;
        }
    }

    static class UnaryMinus extends UnaryFunction {
        @Override
        double eval(double f) {
            return -f;
        }
    }

    static class BinaryPlus extends BinaryFunction {
        @Override
        double eval(double f1, double f2) {
            return f1 + f2;
        }

    }

    static class BinaryMinus extends BinaryFunction {
        @Override
        double eval(double f1, double f2) {
            return f1 - f2;
        }

    }

    static class Mul extends BinaryFunction {
        @Override
        double eval(double f1, double f2) {
            return f1 * f2;
        }

    }

    static class Div extends BinaryFunction {
        @Override
        double eval(double f1, double f2) {
            return f1 / f2;
        }

    }

    static class Floor extends UnaryFunction {
        @Override
        double eval(double f) {
            return Math.floor(f);
        }
    }

    static class Random extends UnaryFunction {
        private static java.util.Random _rnd = new java.util.Random();

        @Override
        double eval(double f) {
            // The argument is truncated to an int and used as the bound of nextInt, so random(5.7)
            // yields a whole number from 0 to 4, returned as a double.
            return _rnd.nextInt((int) f);
        }

        /**
         * Never folded into a constant: each evaluation draws anew.
         */
        @Override
        AritExpr simplify() {
            return this;
        }
    }

    static class Constant extends AritExpr {
        /**
         * Not final, because UnaryFunction.simplify overwrites it when folding.
         */
        double _value;

        Constant(double value) {
            _value = value;
        }

        @Override
        double eval(Term t) {
            return _value;
        }

        @Override
        public String toString() {
            return _value + "";
        }
    }

    /**
     * Shared leaf for variables. Its value comes from the term passed to eval, not from anything
     * fixed at compile time.
     */
    static final AritExpr VAR = new AritExpr() {

        @Override
        double eval(Term t) {
            t = t.deref();
            int tt = t.type;
            // A bound compound such as 1+2 is compiled on the spot and evaluated against itself.
            // Anything else that is not a number throws NonNumericTerm.
            if ((tt & Term.TT_MASK_NUMBER) != 0) {
                return t.fval();
            } else if (tt == Term.TT_COMPOUND) {
                return compile(t).eval(t);
            } else
                throw new Exceptions.NonNumericTerm(t);
        }

        @Override
        public String toString() {
            return "?";
        }
    };

    abstract double eval(Term t);

    /**
     * Indexed by arity: slot 0 is null, and slots 1 and 2 map function names to prototype
     * instances.
     */
    final static Map[] _funbase = {null, new TreeMap(), new TreeMap()};

    static {
        // A name may be registered once per arity, so unary and binary + and - coexist.
        addFunction("+", new UnaryPlus());
        addFunction("-", new UnaryMinus());
        addFunction("+", new BinaryPlus());
        addFunction("-", new BinaryMinus());
        addFunction("*", new Mul());
        addFunction("/", new Div());
        addFunction("floor", new Floor());
        addFunction("random", new Random());
    }

    static AritExpr compile(Term t) {
        if (t.isVar())
            return VAR;
        if (t.isNumber()) {
            return new Constant(t.fval());
        }
        if (!t.isCompound())
            throw new RuntimeException("Invalid expression");

        // The registry holds prototypes, and setArg stores arguments in instance fields, so each
        // compile needs its own instance to keep expressions from sharing argument slots.
        Function f = lookupFunction(t);
        try {
            f = (Function) f.getClass().newInstance();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        for (int i = 0; i < t.arity(); i++) {
            f.setArg(i, compile(t.arg(i)));
        }
        // Simplify runs only after every argument is set, because folding inspects the arguments.
        return f.simplify();

    }

    static void addFunction(String symbol, Function f) {
        _funbase[f.arity()].put(symbol, f);
    }

    /**
     * An arity of 3 or more, or a name not registered for that arity, throws Invalid function.
     */
    static Function lookupFunction(Term t) {
        if (t.arity() < 3) {
            Function f = (Function) _funbase[t.arity()].get(t.functor().sval());
            if (f != null) return f;
        }
        throw new RuntimeException("Invalid function: " + t);
    }
}
