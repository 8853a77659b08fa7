package jap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The command-line tracer, driven through trace(true) with the commands a user types at its
 * "? " prompt.
 */
public class TracerTest {

    @Test
    public void leapStopsAtBreakpointsAndReportsFailuresAndErrors() throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            System.setIn(new ByteArrayInputStream("l\nl\nl\nl\nl\nl\n".getBytes("UTF-8")));
            PrintStream ps = new PrintStream(buf, true);
            System.setOut(ps);
            System.setErr(ps);
            PrologEngine pl = new PrologEngine();
            pl.call("assertz(foo(1)), assertz(foo(2))");
            pl.call("'$compile_clauses'");
            pl.call("'$add_breakpoint'(foo(_))");
            pl.call("trace(true)");
            pl.call("member(X, [1, 2]), foo(X), (X = 2 -> throw(oops) ; true)");
        } finally {
            System.setIn(in);
            System.setOut(out);
            System.setErr(err);
        }
        String s = buf.toString("UTF-8");
        // a prompt at the first goal, then one at each call of the breakpoint's predicate
        assertEquals(s, 3, s.split("\n\\? ", -1).length - 1);
        assertTrue(s, s.contains("foo/1 [1] CALL\n? "));
        assertTrue(s, s.contains("foo/1 [2] CALL\n? "));
        assertTrue(s, s.contains("=/2 [1, 2] FAILED"));
        assertTrue(s, s.contains("** error: oops"));
    }
}
