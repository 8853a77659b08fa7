package jap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The command-line tracer, driven through trace(true) with the commands a user types at its
 * "? " prompt.
 */
public class TracerTest {

    @Test
    public void leapStopsAtBreakpointsAndReportsFailuresAndErrors() throws Exception {
        String s = Console.run("l\nl\nl\nl\nl\nl\n", () -> {
            // the tracer takes its streams when the engine is built
            PrologEngine pl = new PrologEngine();
            pl.call("assertz(foo(1)), assertz(foo(2))");
            pl.call("'$compile_clauses'");
            pl.call("'$add_breakpoint'(foo(_))");
            pl.call("trace(true)");
            pl.call("member(X, [1, 2]), foo(X), (X = 2 -> throw(oops) ; true)");
        });
        // a prompt at the first goal, then one at each call of the breakpoint's predicate
        assertEquals(s, 3, s.split("\n\\? ", -1).length - 1);
        assertTrue(s, s.contains("foo/1 [1] CALL\n? "));
        assertTrue(s, s.contains("foo/1 [2] CALL\n? "));
        assertTrue(s, s.contains("=/2 [1, 2] FAILED"));
        assertTrue(s, s.contains("** error: oops"));
    }
}
