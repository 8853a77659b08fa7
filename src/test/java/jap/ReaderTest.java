/*
 * Checks how Prolog text becomes terms without an engine. read joins the toString of each term
 * SimplePrologParser reads, and the tests compare it with canonical forms for clauses, lists,
 * curly terms, strings, comments, minus signs and operators. Other tests check that a parser and
 * lexer use the Operators they were given while the defaults stay unchanged. They also check that
 * CanonicalTermReader reads --can text and that the lexer and parser mains print what they read.
 */
package jap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import jap.terms.Term;
import jap.terms.Terms;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Reading Prolog text: SimplePrologParser over PrologLexer and the tomato-built grammar, and the
 * canonical reader of --can files. No engine is built here.
 */
public class ReaderTest {

    /**
     * Each term is followed by " | ", so the last one also ends with the separator.
     */
    private static String read(String text) {
        StringBuilder sb = new StringBuilder();
        for (Term t : new SimplePrologParser().readAll(text)) {
            sb.append(t).append(" | ");
        }
        return sb.toString();
    }

    @Test
    public void clausesListsCurlyTermsStringsAndComments() {
        // Fresh variables print as _ plus a number, which replaceAll reduces to _. A string reads
        // as its character codes, and both kinds of comment are skipped.
        assertEquals(":-(a, ,(b, c)) | [a, b|_] | {}(,(a, b)) | [104, 105] | x | ",
                     read("a :- b, c. [a, b|_]. {a, b}. \"hi\". /* one */ % two\n x.")
                        .replaceAll("_[0-9]+", "_"));
        // Input holding only a comment yields the shared end-of-file term as its first element.
        assertSame(Terms.END_OF_FILE, new SimplePrologParser().readAll(new StringReader(" % none\n"))[0]);
    }

    @Test
    public void minusBeforeADigit() {
        // 5-1 and a-1 read as subtraction, but a minus with no left operand before a digit makes a
        // negative number.
        assertEquals("is(_, -(5, 1)) | =(_, -(a, 1)) | f(-1, [-2]) | ",
                     read("X is 5-1. X = a-1. f(-1, [-2]).").replaceAll("_[0-9]+", "_"));
    }

    @Test
    public void prefixOperatorBeforeAnInfixOne() {
        // The prefix minus takes only a, then the infix minus combines -(a) with b.
        assertEquals("-(-(a), b) | ", read("- a - b."));
    }

    @Test
    public void readAllUsesTheParsersOwnOperators() {
        Operators ops = Operators.defaults();
        ops.add(new Op("++", Op.Spec.yfx, 500));
        // With ++ added as yfx 500, the parser's own table nests ++ under =.
        assertEquals("=(a, ++(b, c))", new SimplePrologParser(ops).readAll("a = b ++ c")[0].toString());
    }

    @Test
    public void aChangedCopyLeavesTheDefaultsAsTheyAre() {
        Operators ops = Operators.defaults();
        for (Op op : Operators.defaults().get("-"))
            ops.remove(op);
        // Removing minus from one defaults() copy leaves a new parser reading - a - b as before.
        assertEquals("-(-(a), b) | ", read("- a - b."));
    }

    @Test
    public void parserKeepsTheOperatorsItWasMadeWith() {
        Operators ops = Operators.defaults();
        ops.add(new Op("++", Op.Spec.xfx, 200));
        List<Term> ts = new ArrayList<Term>();
        // The same Operators object goes to the parser and to the lexer's reset, and the xfx 200
        // ++ ends up nested under =.
        PrologParser parser = PrologParser.newInstance(ts::add, ops);
        PrologLexer lexer = new PrologLexer(parser.getGrammar());
        lexer.reset(new StringReader("a ++ b = c."), ops);
        parser.parse(lexer);
        assertEquals("=(++(a, b), c)", ts.get(0).toString());
    }

    @Test
    public void blockCommentEndingInTwoStars() {
        assertEquals("a | b | ", read("/* helpers **/ a. /***/ b."));
    }

    @Test
    public void curlyFunctorWithArguments() {
        Term t = new SimplePrologParser().readAll("{}(a, b).")[0];
        // {} applied to arguments reads as an ordinary two-argument compound.
        assertEquals(2, t.arity());
    }

    @Test
    public void canonicalEscapesAndLastClauseAtEndOfInput() {
        List<Term> ts = new ArrayList<Term>();
        // The last clause ends at the end of input, and the quoted atom's \n escape becomes a real
        // newline.
        for (Term t : new CanonicalTermReader(new StringReader("p('a\\nb'). q(1)."))) {
            ts.add(t);
        }
        assertEquals(2, ts.size());
        assertEquals("a\nb", ts.get(0).arg(0).sval());
        assertEquals("q(1)", ts.get(1).toString());
        CanonicalTermReader r = new CanonicalTermReader(new StringReader("f(a) abc"));
        // readTTerm also reads a bare atom with no full stop, and afterwards readToken reports
        // EOF.
        assertEquals("f(a)", r.readTTerm().toString());
        assertEquals("abc", r.readTTerm().toString());
        assertSame(CanonicalTermReader.Token.EOF, r.readToken());
    }

    @Test
    public void inspectionMains() throws Exception {
        assertEquals("f(a, [b])\ng\n", Console.run("f(a, [b]). g.\n", () -> SimplePrologParser.main(new String[0])));
        // The parser main prints one term a line, and the lexer main prints token texts separated
        // by spaces, ending with eof.
        assertEquals("f a , b ) . eof ", Console.run("f(a, b).", () -> PrologLexer.main(new String[0])));
    }
}
