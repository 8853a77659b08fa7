/*
 * Checks the error terms is/2 raises and that random/1 gives a new value at each call, using the
 * shared engine.
 */
package jap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * is/2 and comparisons as compiled into clauses and queries.
 */
public class ArithmeticTest extends EngineCase {

    @Test
    public void nonNumericValuesRaisePrologErrors() {
        assertEquals("instantiation_error", once("catch(X is Y + 1, E, true)", "E"));
        assertEquals("type_error", once("Y = foo, catch(X is Y + 1, E, true)", "E"));
    }

    @Test
    public void randomIsDrawnAtEachCall() {
        pl.assertz("r(X) :- X is random(1000000)");
        pl.call("'$compile_clauses'");
        String q = "r(A), r(B), r(C), r(D)";
        // Four equal draws would mean one value was reused; by chance alone that happens once in
        // 10^18 runs.
        assertTrue(pl.query(q + ", \\+ (A == B, B == C, C == D)").isSuccess());
    }
}
