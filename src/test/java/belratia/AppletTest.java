/*
 * Checks the applet end to end on a real display. A stub supplies only the grammar_sav and
 * about_grammar parameters. The test waits for the lexicon tab and checks that the about text
 * shows. It then checks that an unknown word is reported and that Escape hides the message. Last,
 * it checks that an option set in one run is read back by a second applet started from the same
 * directory.
 */
package belratia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * The applet in a host that passes its parameters as a page would; options kept between runs
 * through Web Start persistence. An applet needs a display.
 */
public class AppletTest
{
    /**
     * Runs init then start, as a browser does, on a fresh applet each call, so the second applet
     * sees only what the first one's stop and destroy kept.
     */
    private static Applet start(final URL base, final String sav) {
        Applet applet = new Applet();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return base; }
            public URL getCodeBase() { return base; }
            public String getParameter(String name) {
                // Any other parameter name gets null.
                return name.equals("grammar_sav") ? sav : name.equals("about_grammar") ? "A tiny grammar" : null;
            }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        applet.init();
        applet.start();
        return applet;
    }

    @Test
    public void appletLoadsItsGrammarClearsAMessageOnEscapeAndKeepsItsOptions() throws Exception {
        // Skips the test, rather than failing it, when there is no display.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        File dir = Files.createTempDirectory("applet").toFile();
        Fixture.exampleState(dir);
        URL base = dir.toURI().toURL();

        final Applet first = start(base, "grammar.sav");
        Fixture.waitFor("the lexicon", new Callable<Boolean>() {
            public Boolean call() {
                for (JTabbedPane t : Fixture.find(first.getLayeredPane(), JTabbedPane.class)) {
                    // The title carries the lexicon's five entries and appears only once the
                    // grammar has loaded.
                    if (t.getTitleAt(0).equals("Lexicon [5]")) return true;
                }
                return false;
            }
        });
        boolean about = false;
        for (JLabel l : Fixture.find(first.getLayeredPane(), JLabel.class)) {
            about |= "A tiny grammar".equals(l.getText());
        }
        assertTrue(about);
        SwingUtilities.invokeAndWait(() -> {
            JTextField input = Fixture.find(first.getLayeredPane(), JTextField.class).get(0);
            input.setText("kim runs");
            input.postActionEvent();
        });
        Fixture.waitFor("the message", () -> Fixture.messageShown(first.getLayeredPane(), "Unknown word: runs"));
        SwingUtilities.invokeAndWait(() -> Fixture.press(first.getLayeredPane(), "ESCAPE"));
        // Under the options this fresh applet starts with, Escape alone hides the message.
        assertFalse(Fixture.messageShown(first.getLayeredPane()));
        // Set directly on the options object; the second applet can only see it if stop and
        // destroy store it.
        first._app.options.appendResults = true;
        first.stop();
        first.destroy();

        Applet second = start(base, "grammar.sav");
        assertTrue(second._app.options.appendResults);
        second.stop();
        second.destroy();
    }
}
