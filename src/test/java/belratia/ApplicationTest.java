/*
 * Drives the desktop application's panels in a bare layered pane, with no window. load() builds
 * one state file in a temp directory and opens it into a pane shared by every test. Each test
 * finds components by type and acts on the event thread. results() clears the output tabs before
 * entering input, so the fresh tab titled 1 it waits for comes from that input. The temp
 * directory's files are deleted after all tests.
 */
package belratia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JCheckBox;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The desktop application's panels, built headless: a saved state of the example grammar loaded,
 * sentences parsed into result tabs, lexicon entries, messages, and the page generator.
 */
public class ApplicationTest
{
    /**
     * These are set once in load() and shared by every test.
     */
    private static File dir;
    private static File sav;
    private static JLayeredPane pane;

    @BeforeClass
    public static void load() throws Exception {
        dir = Files.createTempDirectory("belratia").toFile();
        sav = Fixture.exampleState(dir);
        // open() returns only after the lexicon tab has appeared in the pane.
        pane = open(sav);
    }

    @AfterClass
    public static void clean() {
        // dir.delete() succeeds only on an empty directory, so this relies on nothing nested ever
        // being made in dir.
        for (File f : dir.listFiles()) f.delete();
        dir.delete();
    }

    private static JLayeredPane open(final File state) throws Exception {
        final JLayeredPane p = new JLayeredPane();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    // The core is built and started on the event thread; a checked exception is
                    // rethrown unchecked, so invokeAndWait reports it as an
                    // InvocationTargetException.
                    new AppCore(p, state.toURI().toURL()).start();
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            }
        });
        // start() may return before the grammar is loaded, so this polls until the lexicon tab
        // titled with its 5 entries appears.
        Fixture.waitFor("the lexicon", new Callable<Boolean>() {
            public Boolean call() {
                return tabs(p, "Lexicon [5]") != null;
            }
        });
        return p;
    }

    private static JTabbedPane tabs(JLayeredPane p, String firstTitle) {
        for (JTabbedPane t : Fixture.find(p, JTabbedPane.class)) {
            // The count guard keeps getTitleAt(0) from being called on an empty tab pane, where it
            // would throw.
            if (t.getTabCount() > 0 && t.getTitleAt(0).equals(firstTitle)) return t;
        }
        return null;
    }

    /** Types the sentence and enters it; returns the text of the first result tab. */
    private static String results(final Runnable enter) throws Exception {
        final JTabbedPane[] output = new JTabbedPane[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (JTabbedPane t : Fixture.find(pane, JTabbedPane.class)) {
                    // The output pane is whichever tab pane is not the lexicon; if there are
                    // several, the last one found wins.
                    if (!t.getTitleAt(0).startsWith("Lexicon")) output[0] = t;
                }
                // Clearing first means the tab titled 1 waited for below can only come from this
                // input.
                output[0].removeAll();
                enter.run();
            }
        });
        Fixture.waitFor("a result tab", new Callable<Boolean>() {
            public Boolean call() {
                return output[0].getTabCount() > 0 && output[0].getTitleAt(0).equals("1");
            }
        });
        // Reads the first text area inside the output pane, which holds the feature structure
        // text.
        return Fixture.find(output[0], JTextArea.class).get(0).getText();
    }

    private static Runnable sentence(final String s) {
        return new Runnable() {
            public void run() {
                // The first text field found is the sentence input.
                JTextField input = Fixture.find(pane, JTextField.class).get(0);
                input.setText(s);
                // postActionEvent fires the field's action listeners, as pressing Enter in it
                // would.
                input.postActionEvent();
            }
        };
    }

    @Test
    public void sentenceGivesItsFeatureStructure() throws Exception {
        // The expected phon <kim, sleeps> shows the leading comma and the final stop dropped and
        // Kim lowercased.
        String fs = results(sentence(", Kim sleeps."));
        assertTrue(fs, fs.startsWith("[phrase\n  phon <kim, sleeps>\n  subj [word\n    agr #0 sg]\n"));
    }

    @Test
    public void lexiconSelectionGivesItsEntries() throws Exception {
        String fs = results(new Runnable() {
            public void run() {
                JList<?> lexicon = Fixture.find(pane, JList.class).get(0);
                lexicon.setSelectedIndex(1);   // kim
                // Calls each key listener directly with an Enter press, so no focus or window is
                // needed.
                for (KeyListener l : lexicon.getKeyListeners()) {
                    l.keyPressed(new KeyEvent(lexicon, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
                }
            }
        });
        assertEquals("[word\n  cat np\n  agr #0 sg]", fs);
    }

    @Test
    public void unknownWordIsReported() throws Exception {
        // The sentence is entered on the event thread; the message is then polled for, since it
        // may appear later.
        SwingUtilities.invokeAndWait(sentence("kim snores"));
        Fixture.waitFor("the message", () -> Fixture.messageShown(pane, "Unknown word: snores"));
    }

    private static void click(final String option) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // doClick toggles the box, so two clicks on the same label restore its state.
            for (JCheckBox b : Fixture.find(pane, JCheckBox.class)) if (option.equals(b.getText())) b.doClick();
        });
    }

    @Test
    public void enterAndEscapeClearAMessageWhereTheOptionsSaySo() throws Exception {
        // Starts from no message, since an earlier test may have left one shown.
        Fixture.waitFor("no message", () -> !Fixture.messageShown(pane));
        click("until I press Escape");
        SwingUtilities.invokeAndWait(sentence("kim runs"));
        Fixture.waitFor("the message", () -> Fixture.messageShown(pane, "Unknown word: runs"));
        SwingUtilities.invokeAndWait(() -> Fixture.press(pane, "ESCAPE"));
        // With the option on, Escape leaves the message shown, and Enter is what hides it.
        assertTrue(Fixture.messageShown(pane));
        SwingUtilities.invokeAndWait(() -> Fixture.press(pane, "ENTER"));
        assertFalse(Fixture.messageShown(pane));
        // Toggles the option back so later tests see the setting they started with.
        click("until I press Escape");
    }

    @Test
    public void zippedStateLoads() throws Exception {
        File zip = new File(dir, "grammar.zip");
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
        zos.putNextEntry(new ZipEntry("grammar.sav"));
        // The zip holds one entry, grammar.sav, with the state's bytes; open() passes only if the
        // lexicon appears from it.
        Files.copy(sav.toPath(), zos);
        zos.close();
        open(zip);
    }

    @Test
    public void generatedPageJnlpAndJar() throws Exception {
        // $ and \ are special in a regular-expression replacement, not in a file name
        File named = new File(dir, "g$1.sav");
        Files.copy(sav.toPath(), named.toPath());
        // These names are relative, so the generator writes them to the working directory, not
        // dir, and the finally block deletes them by name.
        String[] made = {"jale_g$1.sav.jar", "g$1.sav.html", "g$1.sav.jnlp"};
        try {
            Application.generateHtml(new String[] {named.getPath()});
            String html = new String(Files.readAllBytes(new File(made[1]).toPath()), "US-ASCII");
            assertTrue(html, html.contains("belratia.jar,jale_g$1.sav.jar")
                             && html.contains("\"grammar_resource_sav\" value=\"/g$1.sav\""));
            String jnlp = new String(Files.readAllBytes(new File(made[2]).toPath()), "US-ASCII");
            assertTrue(jnlp, jnlp.contains("href=\"g$1.sav.jnlp\"") && jnlp.contains("value=\"/g$1.sav\""));
            JarFile jar = new JarFile(made[0]);
            // The jar entry's size matching the state file's length shows the state was copied
            // whole.
            assertEquals(sav.length(), jar.getEntry("g$1.sav").getSize());
            jar.close();
        } finally {
            for (String f : made) new File(f).delete();
        }
    }
}
