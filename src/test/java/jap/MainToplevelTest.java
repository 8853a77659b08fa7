/*
 * Runs the toplevel end to end. temp writes a Prolog file and a --can file. Main.Inner.main
 * consults both files and runs the --goal, while the query text given to Console.run is read as
 * standard input. The captured output is then checked for the goal's text, yes and no answers,
 * bindings, a parse error and an error for nosuch(1).
 */
package jap;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The toplevel as jap.Main starts it without jline: files and --can files consulted, the --goal
 * run, then queries read from standard input.
 */
public class MainToplevelTest {

    /**
     * The file is deleted when the JVM exits, and the text is written as UTF-8.
     */
    private static File temp(String suffix, String text) throws Exception {
        File f = File.createTempFile("jap", suffix);
        f.deleteOnExit();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    @Test
    public void consultsRunsTheGoalAndAnswersQueries() throws Exception {
        // The block comment ends in two stars. grand/2 chains two parent facts, so grand(tom, W)
        // reaches W=ann through bob.
        File pl = temp(".pl", "/* facts **/\nparent(tom, bob).\nparent(bob, ann).\n"
                + "grand(X, Z) :- parent(X, Y), parent(Y, Z).\n");
        // The Java backslash is doubled, so the file holds the two-character escape \n. The
        // canonical reader turns it into a newline, which makes atom_length give L=3.
        File can = temp(".can", "p('a\\nb').");
        // The queries run in order: one spread over two lines, one with a syntax error, f(a b),
        // and a call to nosuch/1, which no clause defines. parent(ann, _) fails and gives == no.
        String queries = "grand(tom, W).\n"
                + "parent(ann, _).\n"
                + "X = f(Y),\n  Y = 1.\n"
                + "p(X), atom_length(X, L).\n"
                + "X = f(a b).\n"
                + "Y = g(Z), Z = 1.\n"
                + "nosuch(1).\n";
        String s = Console.run(queries, () ->
            Main.Inner.main(new String[] {"--can", can.getPath(), pl.getPath(), "--goal", "write(started), nl"}));
        assertTrue(s, s.contains("started\n"));
        assertTrue(s, s.contains("== yes") && s.contains("W=ann"));
        assertTrue(s, s.contains("== no"));
        // Each binding after the first is printed on its own line, indented four spaces.
        assertTrue(s, s.contains("X=f(1)\n    Y=1\n"));
        assertTrue(s, s.contains("L=3"));
        assertTrue(s, s.contains("  ** Parse error"));
        assertTrue(s, s.contains("Y=g(1)\n    Z=1\n"));
        assertTrue(s, s.contains("** error: nosuch(1)"));
    }
}
