/*
 * Works as a command-line tool with two modes. With "--test", it opens a window whose layered pane
 * hosts an AppCore that loads the given SAV file. Otherwise every argument is a SAV file path, and
 * for each one it writes into the working directory a jar holding the file plus HTML and JNLP
 * pages made from two bundled templates.
 */
package belratia;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.URL;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;

/**
 * Belratia as a desktop application, operating on SAV files.
 */
public class Application extends javax.swing.JFrame
{
    private AppCore _app;
    private JLayeredPane jLayeredPane1;

    public Application(URL japStateUrl) {
        initComponents();
        // The core starts right away, so the grammar loads on a background thread while the frame
        // shows the loading message.
        _app = new AppCore(jLayeredPane1, japStateUrl);
        _app.start();
    }

    private void initComponents() {
        jLayeredPane1 = new JLayeredPane();

        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle("Belratia");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLayeredPane1, GroupLayout.DEFAULT_SIZE, 505, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLayeredPane1, GroupLayout.DEFAULT_SIZE, 278, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("--test")) {
            // the SAV file follows the "--test" flag
            final URL japStateUrl = new File(args.length > 1 ? args[1] : args[0]).toURI().toURL();
            java.awt.EventQueue.invokeLater(new Runnable() {
                public void run() {
                    new Application(japStateUrl).setVisible(true);
                }
            });
        }
        else {
            // Arguments that are not a "--test" run are all treated as SAV paths; with no
            // arguments, only the templates are loaded.
            generateHtml(args);
        }
    }

    /**
     * For "dir/g.sav" this writes jale_g.sav.jar, g.sav.html and g.sav.jnlp in the working
     * directory, with every "%grammar%" in the templates replaced by "g.sav". Because only the
     * file name is kept, two paths with the same name overwrite each other's output.
     */
    public static void generateHtml(String[] savs) throws IOException {
        String htmlTemplate = loadResource("/belratia/resource/_template.html");
        String jnlpTemplate = loadResource("/belratia/resource/_template.jnlp");

        for (String savF : savs) {
            File f = new File(savF);
            String sav = f.getName();

            createJar(f, sav);
            writeToFile(htmlTemplate.replace("%grammar%", sav), sav + ".html");
            writeToFile(jnlpTemplate.replace("%grammar%", sav), sav + ".jnlp");
        }
    }

    /**
     * The jar has one entry named after the SAV file and no manifest; the file is copied in
     * 4096-byte chunks, and both streams are closed even if copying fails.
     */
    private static void createJar(File savFile, String sav) throws IOException {
        FileInputStream fis = new FileInputStream(savFile);
        JarOutputStream jos = null;
        try {
            jos = new JarOutputStream(
                    new FileOutputStream("jale_" + sav + ".jar"));

            jos.putNextEntry(new ZipEntry(sav));

            byte[] buf = new byte[4096];
            int c;
            while ((c = fis.read(buf)) != -1) {
                jos.write(buf, 0, c);
            }
            jos.closeEntry();
        }
        finally {
            if (jos != null)
                jos.close();
            fis.close();
        }
    }

    private static void writeToFile(String s, String filename) throws IOException {
        // FileWriter uses the platform's default encoding.
        PrintWriter out = new PrintWriter(new FileWriter(filename));
        out.print(s);
        out.close();
    }

    /**
     * Reads a whole bundled text resource into a string with the platform's default charset; a
     * missing resource raises a RuntimeException naming the path.
     */
    private static String loadResource(String path) throws IOException {
        InputStream is = Application.class.getResourceAsStream(path);
        if (is == null)
            throw new RuntimeException("can't find resource: " + path);
        try {
            StringBuilder sb = new StringBuilder();
            // decoded as a whole stream, so no character is split between two reads
            Reader r = new InputStreamReader(is);
            char[] buf = new char[4096];
            int c;

            while ((c = r.read(buf)) != -1)
                sb.append(buf, 0, c);

            return sb.toString();
        }
        finally {
            is.close();
        }
    }
}
