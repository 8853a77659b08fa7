/*
 * Saves two states from one engine, the second with an extra operator and clause. It then runs the
 * toplevel in this JVM from the first state and switches to the second mid-session.
 */
package jap;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * Saved states: '$save_program'/1 writes one, --restore starts jap.Main from it, '$restore'/1
 * swaps another in at the toplevel.
 */
public class MainRestoreTest {

    @Test
    public void savedStatesRestoreClausesAndOperators() throws Exception {
        File plain = File.createTempFile("plain", ".sav");
        File withOp = File.createTempFile("withop", ".sav");
        plain.deleteOnExit();
        withOp.deleteOnExit();
        PrologEngine pl = new PrologEngine();
        pl.call("assertz(color(red))");
        pl.call("'$save_program'('" + plain.getPath() + "')");
        pl.call("op(700, xfx, ===>), assertz(color(blue))");
        pl.call("'$save_program'('" + withOp.getPath() + "')");

        String queries = "color(C).\n"
                + "'$restore'('" + withOp.getPath() + "').\n"
                + "X = (a ===> b), color(blue).\n";
        // Main.Inner.main runs in this JVM with the console streams swapped, so its output is
        // captured.
        String s = Console.run(queries, () -> Main.Inner.main(new String[] {"--restore", plain.getPath()}));
        // Only red is in the plain state, so there is one result; after '$restore', ===> parses
        // and color(blue) holds.
        assertTrue(s, s.contains("C=red\n    ++ 1 result"));
        assertTrue(s, s.contains("X=a ===> b"));
    }
}
