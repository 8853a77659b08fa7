/*
 * Combines PrologParser and PrologLexer into a reader that turns text into an array of Terms. Each
 * constructor installs a TermHandler that appends every parsed term to _tempTerms. readAll clears
 * that list, fills it through the parser and copies it out. The default term factory pools
 * variables by name, so the same name gives the same NamedVarTerm, and it gives each "_" a new
 * name. Every other kind of term goes to the shared factory.
 */
package jap;

import jap.terms.AtomTerm;
import jap.terms.CompoundTerm;
import jap.terms.FloatTerm;
import jap.terms.IntTerm;
import jap.terms.NamedVarTerm;
import jap.terms.Term;
import jap.terms.TermFactory;
import jap.terms.Terms;
import jap.terms.VarTerm;
import jap.util.Pool;
import jap.util.ValueFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.LinkedList;
import java.util.List;

public class SimplePrologParser {

    private PrologParser _parser;
    private PrologLexer _lexer;
    private Operators _ops;
    /**
     * Collects the terms of one readAll call. It is shared by all calls on this instance, which is
     * why readAll(Reader) is synchronized.
     */
    private List<Term> _tempTerms = new LinkedList<Term>();

    /**
     * Thrown by the read methods. It either wraps a parse or I/O exception as its cause or carries
     * a message about a wrong term count.
     */
    public class Ex extends RuntimeException {

        private Ex(String msg) {
            super(msg);
        }

        private Ex(Exception cause) {
            super(cause);
        }
    }

    public SimplePrologParser() {
        this(SimplePrologParser.makeTermFactory());
    }

    public SimplePrologParser(TermFactory tf) {
        this(tf, Operators.defaults());
    }

    public SimplePrologParser(Operators ops) {
        this(SimplePrologParser.makeTermFactory(), ops);
    }

    public SimplePrologParser(TermFactory tf, Operators ops) {
        // This handler only collects terms; the package-private constructors below also forward
        // each term to a caller's handler.
        TermHandler th = new TermHandler() {

            public void handleReadTerm(Term t) {
                _tempTerms.add(t);
            }
        };
        init(tf, ops, th);
    }

    /**
     * Constructs a parser that also passes every read term to the specified
     * term handler.
     */
    SimplePrologParser(Operators ops, final TermHandler handler) {
        this(Terms.getTermFactory(), ops, handler);
    }

    SimplePrologParser(TermFactory tf, Operators ops, final TermHandler handler) {
        TermHandler th = new TermHandler() {

            public void handleReadTerm(Term t) {
                _tempTerms.add(t);
                handler.handleReadTerm(t);
            }
        };
        init(tf, ops, th);
    }

    /**
     * The lexer is built from the parser's grammar, so the parser must exist first;
     * setSingleTermReader later swaps only the lexer over that same grammar.
     */
    private void init(TermFactory tf, Operators ops, TermHandler th) {
        _parser = PrologParser.newInstance(th, tf, ops);
        _lexer = new PrologLexer(_parser.getGrammar());
        _ops = ops;
    }

    /**
     * Selects a lexer that stops after the first term when b is true.
     */
    void setSingleTermReader(boolean b) {
        if (b) {
            _lexer = new SingleTermPrologLexer(_parser.getGrammar());
        } else {
            _lexer = new PrologLexer(_parser.getGrammar());
        }
    }

    /**
     * If the string has no terminating '.', '.' will be added.
     */
    public Term[] readAll(String s) {
        // For example, "foo(X)  " becomes "foo(X).", while "a. b." is left as is and yields two
        // terms.
        s = s.trim();
        if (!s.endsWith(".")) {
            s += ".";
        }
        return readAll(new StringReader(s));
    }

    public synchronized Term[] readAll(Reader r) {
        _tempTerms.clear();
        try {
            // When reset returns false, nothing is parsed and the result is a one-element array
            // holding END_OF_FILE.
            if (!_lexer.reset(r, _ops)) {
                return new Term[]{Terms.END_OF_FILE};
            }
            _parser.parse(_lexer, _ops);
            return _tempTerms.toArray(new Term[_tempTerms.size()]);
        } catch (Exception ex) {
            throw new Ex(ex);
        } finally {
            // Cleared in finally too, so terms from a failed parse neither reach the next call nor
            // stay held by this instance.
            _tempTerms.clear();
        }

    }

    public Term readSingleTerm(Reader r) {
        Term[] ts = readAll(r);
        // Both zero and several terms are rejected; END_OF_FILE counts as one term.
        if (ts.length != 1) {
            throw new Ex("single term expected, got " +
                         ts.length);
        }
        return ts[0];
    }

    private static TermFactory makeTermFactory() {
        return SimplePrologParser.makeTermFactory(Terms.getTermFactory());
    }

    /**
     * Variables are pooled by name within this factory, so X read twice gives one VarTerm until
     * clearVarMap empties the pool. Every other constructor delegates to the given factory.
     */
    private static TermFactory makeTermFactory(final TermFactory factory) {
        return new TermFactory() {

            private Pool<String, VarTerm> _vars = Pool.newPool(new ValueFactory<String, VarTerm>() {

                public VarTerm newValue(String key) {
                    return new NamedVarTerm(key);
                }
            });

            public void clearVarMap() {
                _vars.clear();
            }

            public VarTerm newVar(String varName) {
                // Each "_" is named from the current pool size. With two names pooled it becomes
                // "$_2", and pooling that raises the size, so the next "_" becomes "$_3".
                if (varName.equals("_")) {
                    varName = "$_" + _vars.size();
                }
                return _vars.get(varName);
            }

            public int gc() {
                return factory.gc();
            }

            public AtomTerm newAtom(String atomName) {
                return factory.newAtom(atomName);
            }

            public IntTerm newInt(int i) {
                return factory.newInt(i);
            }

            public FloatTerm newFloat(double f) {
                return factory.newFloat(f);
            }

            public CompoundTerm newCompound(String functor, List<Term> args) {
                return factory.newCompound(functor, args);
            }

            public CompoundTerm newCompound(String functor, Term[] args) {
                return factory.newCompound(functor, args);
            }

            public CompoundTerm newCompound(AtomTerm functor, Term[] args) {
                return factory.newCompound(functor, args);
            }

            public Term newList(String s) {
                return factory.newList(s);
            }

            public Term newList(LinkedList<? extends Term> ls, Term tail) {
                return factory.newList(ls, tail);
            }

            public Term newList(LinkedList<? extends Term> ls) {
                return factory.newList(ls);
            }

            public Term newReversedList(Iterable<Term> elements) {
                return factory.newReversedList(elements);
            }
        };
    }

    /**
     * Reads standard input line by line, parses each line on its own and prints its terms. A bad
     * line prints the cause's stack trace and reading goes on.
     */
    public static void main(String[] args)
            throws Exception {
        SimplePrologParser p = new SimplePrologParser();
        BufferedReader r = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = r.readLine()) != null) {
            try {
                for (Term t : p.readAll(line)) {
                    System.out.println(t);
                }
            } catch (Ex ex) {
                ex.getCause().printStackTrace();
            }
        }
    }
}
