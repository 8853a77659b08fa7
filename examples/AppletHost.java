import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

import belratia.Applet;

/**
 * Does the browser's part for belratia.Applet: runs it in a window with the parameters given as
 * name=value arguments, the current folder being its document and code base.
 *   java -cp target/belratia.jar AppletHost grammar_sav=grammar.sav about_grammar=Example
 */
public class AppletHost
{
	public static void main(String[] args) throws MalformedURLException {
		final Map<String, String> params = new HashMap<String, String>();
		for (String arg : args) {
			int i = arg.indexOf('=');
			params.put(arg.substring(0, i), arg.substring(i + 1));
		}
		final URL base = new File(".").getAbsoluteFile().toURI().toURL();
		final Applet applet = new Applet();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return base; }
			public URL getCodeBase() { return base; }
			public String getParameter(String name) { return params.get(name); }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		JFrame frame = new JFrame("Belratia");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
			}
		});
		frame.getContentPane().add(applet);
		frame.setSize(800, 600);
		applet.init();
		applet.start();
		frame.setVisible(true);
	}
}
