/*
 * Checks the engine through its Java API on the shared engine. The tests cover first and all
 * answers, consult, and two open queries at once. They also cover clause indexing, attribute hooks
 * on backtracking, and a state saved to bytes and restored.
 */
package jap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jap.terms.Term;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The engine as a library: a fresh engine with its operator table and boot file, queries, loading
 * and saved states, clause indexing and attribute hooks.
 */
public class EngineTest extends EngineCase {

    @Test
    public void queriesWithOperatorsAndTheBootFile() {
        assertEquals("14", once("X is 2 + 3 * 4", "X"));
        // The clause body b, c prints in canonical form as ,(b, c).
        assertEquals(",(b, c)", once("(a :- b, c) = (_ :- B)", "B"));
        Term[] xs = pl.query("member(X, [a, b, c])").all("X");
        assertEquals(3, xs.length);
        assertEquals("c", xs[2].toString());
        assertTrue(pl.query("4 > 3").isSuccess());
        assertFalse(pl.query("3 > 4").isSuccess());
        assertEquals("f(x)", pl.readSingleTerm("f(x).").toString());
    }

    @Test
    public void consultThenQuery() throws Exception {
        File f = File.createTempFile("cities", ".pl");
        f.deleteOnExit();
        Files.write(f.toPath(), "city(paris). city(rome).\n".getBytes("UTF-8"));
        pl.call("'$consult'('" + f.getPath() + "')");
        assertEquals(2, pl.query("city(C)").all("C").length);
    }

    @Test
    public void openQueriesDoNotShareAProver() {
        // Closing a query leaves its prover for reuse, so the next two queries are where sharing
        // would show.
        pl.query("true").close();   // leaves a prover in the cache
        Query q2 = pl.query("member(X, [a, b, c])");
        Query q3 = pl.query("member(Y, [p, q, r])");
        // q2 moves on to b while q3, not yet advanced, still gives its first answer p.
        assertTrue(q2.next());
        assertEquals("b", q2.get("X").toString());
        assertEquals("p", q3.get("Y").toString());
        assertTrue(q3.next());
        assertEquals("q", q3.get("Y").toString());
        q2.close();
        q3.close();
        // Closing q2 a second time must leave the engine usable, as the next query checks.
        q2.close();
        assertEquals("x", once("X = x", "X"));
    }

    @Test
    public void firstArgumentSelectionOnlyForGroundArguments() {
        pl.assertz("t(f(X), N, R) :- (N = 0 -> R = X ; M is N - 1, t(f(X), M, R))");
        pl.assertz("t(g(_), _, none)");
        pl.call("'$compile_clauses'");
        // f(X) in the clause body is not ground when compiled, yet the call must still reach the
        // first clause: N = 1 recurses once to N = 0, which binds R to a.
        assertEquals("a", once("t(f(a), 1, R)", "R"));
    }

    @Test
    public void attributeHooksRunAfterRedoAndNotForAFailedMatch() {
        pl.assertz("in_dom(D, V) :- member(V, D)");
        pl.call("attribute(dom, in_dom(_, _))");
        // current_op/3 binds O on redo for every operator after the first
        Term[] os = pl.query("put_attr(O, dom, ['-->']), current_op(1200, xfx, O)").all("O");
        // Only -->, the one value in O's domain, survives; the hook fails each other operator
        // bound on redo.
        assertEquals(1, os.length);
        assertEquals("-->", os[0].toString());
        // operators before = bind P, then fail on the name: their hooks must not run
        assertEquals("xfx", once("put_attr(P, dom, [700]), current_op(P, T, =)", "T"));
    }

    @Test
    public void savedStateAnswersAfterLoading() throws Exception {
        pl.assertz("saved(yes)");
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The state is saved to memory and loaded into a new engine, which must answer with the
        // clause asserted before saving.
        pl.getState().save(buf);
        PrologEngine restored =
            PrologEngine.EngineState.load(new ByteArrayInputStream(buf.toByteArray())).restore();
        assertEquals("yes", restored.query("saved(X)").once().get("X").toString());
    }
}
