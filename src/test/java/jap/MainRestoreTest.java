package jap;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;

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
        InputStream in = System.in;
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            System.setIn(new ByteArrayInputStream(queries.getBytes("UTF-8")));
            PrintStream ps = new PrintStream(buf, true);
            System.setOut(ps);
            System.setErr(ps);
            Main.Inner.main(new String[] {"--restore", plain.getPath()});
        } finally {
            System.setIn(in);
            System.setOut(out);
            System.setErr(err);
        }
        String s = buf.toString("UTF-8");
        assertTrue(s, s.contains("C=red\n    ++ 1 result"));
        assertTrue(s, s.contains("X=a ===> b"));
    }
}
