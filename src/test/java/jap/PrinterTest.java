/*
 * Parses one term with SimplePrologParser and prints it through a TermPrintingVisitor set up with
 * the default operators and a depth limit, then compares the text. The tests cover partial lists
 * and where the depth limit cuts a list.
 */
package jap;

import static org.junit.Assert.assertEquals;

import jap.terms.Term;
import jap.terms.TermPrintingVisitor;

import org.junit.Test;

/**
 * Writing terms with TermPrintingVisitor, as write/1 and the toplevel's bindings do.
 */
public class PrinterTest {

    /**
     * maxDepth caps how many list elements are printed before the rest shows as |....
     */
    private static String print(String term, int maxDepth) {
        Term t = new SimplePrologParser().readAll(term)[0];
        StringBuilder sb = new StringBuilder();
        TermPrintingVisitor tp = new TermPrintingVisitor(sb);
        tp.setOperators(Operators.defaults());
        tp.setMaxDepth(maxDepth);
        t.accept(tp);
        return sb.toString();
    }

    @Test
    public void tailsThatAreNotLists() {
        assertEquals("[a|b]", print("[a|b]", 15));
        assertEquals("[a, b|c]", print("[a, b|c]", 15));
        assertEquals("[a, b]", print("[a, b]", 15));
    }

    @Test
    public void depthLimitOnlyCutsLongerLists() {
        assertEquals("[1, 2, 3, 4, 5, 6, 7, 8, 9, 10]", print("[1,2,3,4,5,6,7,8,9,10]", 10));
        // With eleven elements and depth 10, the first ten are printed and the remainder becomes
        // |..., while a list of exactly ten prints in full.
        assertEquals("[1, 2, 3, 4, 5, 6, 7, 8, 9, 10|...]", print("[1,2,3,4,5,6,7,8,9,10,11]", 10));
    }
}
