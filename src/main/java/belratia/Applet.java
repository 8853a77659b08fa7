/*
 * Runs the application as an applet: init builds an AppCore from the applet parameters, start and
 * stop forward to it, and destroy saves its state to the code base.
 */
package belratia;

import java.net.URL;

import javax.swing.JApplet;

/**
 * Belratia applet.
 */
public class Applet extends JApplet
{
    AppCore _app;

    public void init() {
        String grammarSav = getParameter("grammar_sav");
        String grammarResSav = getParameter("grammar_resource_sav");

        try {
            // grammar_resource_sav wins over grammar_sav, which is resolved against the document
            // base; if construction throws, _app stays null and start and stop just print a
            // notice.
            if (grammarResSav != null)
                _app = new AppCore(this, grammarResSav);
            else {
                URL savUrl = new URL(getDocumentBase(), grammarSav);
                _app = new AppCore(this, savUrl);
            }

            _app.setGrammarInfo(getParameter("about_grammar"));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void start() {
        if (_app != null)
            _app.start();
        else
            System.err.println("The applet is not initialized");
    }

    public void stop() {
        if (_app != null)
            _app.stop();
        else
            System.err.println("The applet is not initialized");
    }

    public void destroy() {
        if (_app != null) {
            // The result of saveState is ignored; dropping _app makes later start or stop calls
            // print the notice.
            _app.saveState(getCodeBase());
            _app = null;
        }
    }
}
