/*
 * Swaps System.in, out and err for in-memory UTF-8 streams while a body runs, then restores them
 * and returns everything printed.
 */
package jap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * Runs code as from a shell: standard input given, standard output and error caught together.
 */
public class Console {

    public interface Body {
        void run() throws Exception;
    }

    public static String run(String input, Body body) throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            System.setIn(new ByteArrayInputStream(input.getBytes("UTF-8")));
            // Out and err share one autoflushing stream, so their text stays in the order it was
            // written.
            PrintStream ps = new PrintStream(buf, true, "UTF-8");
            System.setOut(ps);
            System.setErr(ps);
            body.run();
        } finally {
            System.setIn(in);
            System.setOut(out);
            System.setErr(err);
        }
        return buf.toString("UTF-8");
    }
}
