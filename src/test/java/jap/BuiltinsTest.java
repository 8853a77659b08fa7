/*
 * Checks built-in predicates on the engine shared by the class. The tests cover halt/1 inside a
 * query, retract/1 on backtracking, stream output and errors, and a failed gzip consult. They also
 * cover catch/3 copying its ball, attribute lookup, sort/2 and sprintf/3. Clauses asserted here
 * stay in the engine for later tests.
 */
package jap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * Built-in predicates: the database, streams, exceptions, sorting and formatting.
 */
public class BuiltinsTest extends EngineCase {

    @Test
    public void haltTakesItsStatusThroughABinding() {
        // a query only marks its proof as halted; the toplevel is what exits
        assertTrue(pl.query("N = 1, halt(N)").isSuccess());
    }

    @Test
    public void retractThroughABoundVariableOnRedo() {
        pl.call("assertz(g(1)), assertz(g(2)), assertz(g(3))");
        // The failure-driven loop retracts a g/1 clause on each redo, so the second query finds
        // none left.
        assertFalse(pl.query("T = g(_), retract(T), fail").isSuccess());
        assertFalse(pl.query("g(_)").isSuccess());
    }

    @Test
    public void streamsWriteFlushAndRead() throws Exception {
        File f = File.createTempFile("stream", ".txt");
        f.deleteOnExit();
        // write/2 flushes by itself, nl/1 does not
        String q = "open('" + f.getPath() + "', write, S), write(S, a), nl(S), flush_output(S), "
                 + "open('" + f.getPath() + "', read, R), get_char(R, _), get_char(R, C), close(R), close(S)";
        // The first get_char reads a; the second reads the newline that nl wrote and flush_output
        // pushed to the file.
        assertEquals("\n", once(q, "C"));
        for (String goal : new String[] {"write(foo, x)", "write_canonical(foo, x)", "nl(foo)", "read(foo, _)"}) {
            // Each stream predicate given an atom that names no open stream raises the same
            // existence error.
            assertEquals("existence_error(stream, foo)", once("catch(" + goal + ", E, true)", "E"));
        }
    }

    @Test(expected = RuntimeException.class)
    public void consultOfAGzFileThatIsNotGzip() throws Exception {
        File f = File.createTempFile("plain", ".pl.gz");
        f.deleteOnExit();
        java.nio.file.Files.write(f.toPath(), "abc. p(1).".getBytes());
        // The expected exception is a Java RuntimeException, not a Prolog error term.
        pl.query("'$consult'('" + f.getPath() + "')");
    }

    @Test
    public void caughtBallIsACopy() {
        // The ball is copied when it is caught, so Y is a fresh variable and not X itself.
        assertFalse(pl.query("catch(throw(e(X)), e(Y), true), X == Y").isSuccess());
        assertEquals("e(1)", once("catch((X = 1, throw(e(X))), B, true)", "B"));
    }

    @Test
    public void getAttributesUndoesAFailedMatch() {
        // The failed match against b leaves T unbound and gives 0; the match against a gives 1.
        assertEquals("0", once("'$put_attributes'(X, f(1, a)), '$get_attributes'(X, f(T, b), Ty), var(T)", "Ty"));
        assertEquals("1", once("'$put_attributes'(X, f(1, a)), '$get_attributes'(X, f(T, a), Ty)", "Ty"));
    }

    @Test
    public void sortAndSprintf() {
        assertEquals("[a, b, c]", once("sort([c, a, b, a], S)", "S"));
        assertEquals("1-x", once("sprintf('%d-%s', [1, x], S)", "S"));
    }
}
