package jap;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Skip in the command-line tracer after a breakpoint stop was left with creep or leap.
 */
public class TracerSkipTest {

    @Test
    public void skipStopsOnlyAtLaterBreakpoints() throws Exception {
        // each run: creep or leap from the stop at a, then skip
        String s = Console.run("l\n\n\ns\ns\n" + "l\nl\ns\n", () -> {
            PrologEngine pl = new PrologEngine();
            pl.call("assertz((t :- a, d)), assertz((d :- a)), assertz((a :- b)), assertz(b)");
            pl.call("'$compile_clauses'");
            pl.call("'$add_breakpoint'(a)");
            pl.call("trace(true)");
            pl.call("t");
            pl.call("t");
        });
        String[] runs = s.split("t/0 \\[\\] CALL");
        // skipping d stops at the a inside it; one skip at that a passes it
        assertEquals(s, 2, runs[1].split("a/0 \\[\\] CALL\n\\? ", -1).length - 1);
        assertEquals(s, 2, runs[2].split("a/0 \\[\\] CALL\n\\? ", -1).length - 1);
    }
}
