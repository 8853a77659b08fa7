/*
 * Starts each program in a child JVM with this JVM's java and class path. It feeds the child one
 * input string, reads its output and error merged, and waits for it to exit.
 */
package jap;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The programs as started from a shell, each in its own JVM: jap.Main with and without jline, and
 * PrologEngine's inspection main.
 */
public class MainProcessTest {

    private static String run(String input, String... args) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Three slots go to java, -cp and the class path, then the given args follow, e.g.
        // -Dusejline=false jap.Main.
        String[] cmd = new String[args.length + 3];
        cmd[0] = java;
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        System.arraycopy(args, 0, cmd, 3, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Closing stdin gives the program end of input, so it can exit after the last query.
        try (OutputStream os = p.getOutputStream()) {
            os.write(input.getBytes(StandardCharsets.UTF_8));
        }
        // Output is read to the end before waitFor, so a child that fills the pipe buffer is not
        // left blocked.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return out;
    }

    @Test
    public void toplevelWithAndWithoutJline() throws Exception {
        for (String jline : new String[] {"true", "false"}) {
            String s = run("X = f(Y), Y = 1.\n", "-Dusejline=" + jline, "jap.Main");
            assertTrue(jline + ": " + s, s.contains("X=f(1)\n    Y=1"));
        }
    }

    @Test
    public void restoredDynamicClausesRetractInANewJvm() throws Exception {
        File sav = File.createTempFile("dyn", ".sav");
        sav.deleteOnExit();
        // The dynamic declaration is saved with the clause; retract answering yes in the new JVM
        // shows both came back.
        new PrologEngine().call("'$dynamic_decl'(dyn(_)), assertz(dyn(1)), '$save_program'('" + sav.getPath() + "')");
        String s = run("retract(dyn(1)).\n", "-Dusejline=false", "jap.Main", "--restore", sav.getPath());
        assertTrue(s, s.contains("== yes"));
    }

    @Test
    public void engineMainAnswersEachLine() throws Exception {
        String s = run("member(X, [a, b])\nfail\n", "jap.PrologEngine");
        // Each input line is one query: the first lists both answers, the second reports failure.
        assertTrue(s, s.contains("-- ok\n{X=a}\n{X=b}\n-- failed"));
    }
}
