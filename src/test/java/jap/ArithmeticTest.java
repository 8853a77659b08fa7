package jap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * is/2 and comparisons as compiled into clauses and queries.
 */
public class ArithmeticTest {

    private static PrologEngine pl;

    @BeforeClass
    public static void engine() {
        pl = new PrologEngine();
    }

    @Test
    public void nonNumericValuesRaisePrologErrors() {
        assertEquals("instantiation_error", pl.query("catch(X is Y + 1, E, true)").once().get("E").toString());
        assertEquals("type_error", pl.query("Y = foo, catch(X is Y + 1, E, true)").once().get("E").toString());
    }

    @Test
    public void randomIsDrawnAtEachCall() {
        pl.assertz("r(X) :- X is random(1000000)");
        pl.call("'$compile_clauses'");
        String q = "r(A), r(B), r(C), r(D)";
        assertTrue(pl.query(q + ", \\+ (A == B, B == C, C == D)").isSuccess());
    }
}
