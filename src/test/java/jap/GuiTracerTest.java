/*
 * Checks the tracer's Swing panels directly, with no window, by finding their lists and buttons.
 * Where a display exists, it also runs the real tracer dialog. In that test, a background thread
 * presses Continue in the dialog every 200 ms and counts each press. Standard error is captured so
 * the engine's answer and error lines can be read.
 */
package jap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jap.terms.Term;
import jap.terms.Terms;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * The GUI tracer: its panels, built headless, and the "Jap Tracer" dialog where a display is
 * there.
 */
public class GuiTracerTest {

    /**
     * Collects every component of the type below c, depth first, into found and returns found.
     */
    static <T extends Component> List<T> find(Container c, Class<T> type, List<T> found) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) found.add(type.cast(child));
            if (child instanceof Container) find((Container)child, type, found);
        }
        return found;
    }

    @Test
    public void emptyCallStackClearsTheArguments() {
        // One no-op listener serves all three callbacks the panel takes.
        ActionListener none = e -> { };
        // The breakpoint and predicate sets are empty; only the call data matters here.
        GuiDebugProverPanel p = new GuiDebugProverPanel(none, none, none,
                new TreeSet<String>(), new TreeSet<String>());
        final Functor f = new Functor(Terms.atom("foo"), 2);
        final Term[] args = {Terms.atom("a"), Terms.atom("b")};
        List<FunctorArgs> frames = new ArrayList<FunctorArgs>();
        frames.add(new FunctorArgs() {
            public Functor functor() { return f; }
            public Term[] args() { return args; }
        });
        p.setCallData(frames);
        int shown = 0;
        for (JList<?> ls : find(p, JList.class, new ArrayList<JList>())) shown += ls.getModel().getSize();
        // Rows are summed over every list, so this holds however the panel splits the foo frame
        // and its two args among them.
        assertEquals(3, shown);
        p.setCallData(Collections.<FunctorArgs>emptyList());
        // An empty call stack must leave every list empty, the argument lists included.
        for (JList<?> ls : find(p, JList.class, new ArrayList<JList>())) assertEquals(0, ls.getModel().getSize());
    }

    @Test
    public void breakpointsPanelAddsToAndRemovesFromTheGivenSet() {
        TreeSet<String> breakpoints = new TreeSet<String>();
        TreeSet<String> predicates = new TreeSet<String>();
        predicates.add("foo/1");
        predicates.add("bar/2");
        GuiBreakpointsPanel p = new GuiBreakpointsPanel(breakpoints, predicates);
        // The panel edits the set it was given, so adding foo/1 shows in both the set and the list
        // model.
        p._lsPredicates.setSelectedValue("foo/1", false);
        p._bAdd.doClick();
        assertEquals("[foo/1]", breakpoints.toString());
        assertEquals(1, p._lsBreakpoints.getModel().getSize());
        // Selects the one breakpoint row before Remove, so that row is the one taken out.
        p._lsBreakpoints.setSelectedIndex(0);
        p._bRemove.doClick();
        assertTrue(breakpoints.isEmpty());
        assertEquals(0, p._lsBreakpoints.getModel().getSize());
    }

    @Test
    public void continueInTheTracerDialogRunsToEachAnswerBreakpointAndError() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        AtomicInteger stops = new AtomicInteger();
        // Every 200 ms, on the event thread, looks for a visible dialog titled Jap Tracer and
        // clicks its Continue button, counting each click.
        Thread clicker = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(200);
                    SwingUtilities.invokeAndWait(() -> {
                        for (Window w : Window.getWindows()) {
                            if (w.isVisible() && w instanceof JDialog && "Jap Tracer".equals(((JDialog)w).getTitle())) {
                                for (AbstractButton b : find(w, AbstractButton.class, new ArrayList<AbstractButton>())) {
                                    if ("Continue".equals(b.getText())) {
                                        stops.incrementAndGet();
                                        b.doClick();
                                    }
                                }
                            }
                        }
                    });
                } catch (Exception ex) {
                    // An interrupt during sleep or invokeAndWait ends the loop; this is how the
                    // finally block stops the thread.
                    return;
                }
            }
        });
        // A daemon thread, so a clicker still running cannot keep the JVM alive.
        clicker.setDaemon(true);
        clicker.start();
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            // The calls below print their answers and errors to standard error, which is captured
            // here.
            System.setErr(new PrintStream(buf, true));
            PrologEngine pl = new PrologEngine();
            pl.assertz("p :- a, b, c");
            pl.assertz("a");
            pl.assertz("b");
            pl.assertz("c");
            // Sets the breakpoint on a, then turns the GUI tracer on, so the later calls run under
            // it.
            pl.call("'$add_breakpoint'(a)");
            pl.call("guitrace(true)");
            // Two answers, printed as ++ 2 results.
            pl.call("member(X, [a, b])");
            // X = a makes X + 1 a type error, printed as ** error: type_error.
            pl.call("member(X, [1, a]), Y is X + 1");
            // Discards the stops counted so far, so only the run of p is checked.
            stops.set(0);
            pl.call("p");
        } finally {
            // Restores standard error before the assertions, so their failures print normally.
            System.setErr(err);
            clicker.interrupt();
        }
        String s = buf.toString("UTF-8");
        assertTrue(s, s.contains("++ 2 results"));
        assertTrue(s, s.contains("** error: type_error"));
        // at p, the first goal, and at the breakpoint a: Continue there runs on to the end
        assertEquals(2, stops.get());
    }
}
