package belratia;

import static org.junit.Assert.fail;

import jap.PrologEngine;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * What the belratia tests share: a saved state of the example grammar, made as the README makes
 * it, and looking at the window as a user does.
 */
class Fixture
{
    /** Builds this JVM's one engine. */
    static File exampleState(File dir) {
        File sav = new File(dir, "grammar.sav");
        PrologEngine pl = new PrologEngine();
        pl.call("'$compile'('examples/grammar.pl')");
        pl.call("'$save_program'('" + sav.getPath() + "')");
        return sav;
    }

    static <T extends Component> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) found.add(type.cast(child));
            if (child instanceof Container) found.addAll(find((Container)child, type));
        }
        return found;
    }

    /** Presses the key as the window does for c's WHEN_IN_FOCUSED_WINDOW bindings. */
    static void press(JComponent c, String key) {
        Object name = c.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(key));
        c.getActionMap().get(name).actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, key));
    }

    /** A message is shown in front of the main panel. */
    static boolean messageShown(JLayeredPane p) {
        return JLayeredPane.getLayer(find(p, MessagePanel.class).get(0)) > JLayeredPane.getLayer(find(p, MainPanel.class).get(0));
    }

    /** The message shown in front of the main panel is the text. */
    static boolean messageShown(JLayeredPane p, String text) {
        for (JLabel l : find(find(p, MessagePanel.class).get(0), JLabel.class)) {
            if (text.equals(l.getText())) return messageShown(p);
        }
        return false;
    }

    /** Waits, up to 20 seconds, until the condition, checked on the event thread, holds. */
    static void waitFor(String what, final Callable<Boolean> condition) throws Exception {
        final boolean[] holds = new boolean[1];
        for (int i = 0; i < 200; i++) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        holds[0] = condition.call();
                    } catch (Exception ex) {
                        holds[0] = false;
                    }
                }
            });
            if (holds[0]) return;
            Thread.sleep(100);
        }
        fail("timed out waiting for " + what);
    }
}
