/*
 * Builds a Swing front end over a Prolog engine by stacking a main panel and a message panel in a
 * layered pane, loading a serialized engine state on a background thread, and turning sentences or
 * word lists into queries whose answers are drawn as Gralej feature-structure panels. Queries run
 * on a "Query Thread" registered under _queryThreadLock, and a new query is ignored while one is
 * registered; a Swing timer cancels a query after options.parsingTimeOut seconds. A message is
 * shown by raising the message panel above the disabled main panel, and a separate sleeping thread
 * tracked under _messageHidingThreadLock hides error messages again. start() must follow
 * construction to load the grammar, and the lexicon is fetched only after loading succeeds.
 */
package belratia;

import gralej.Config;
import gralej.blocks.BlockPanel;
import gralej.om.IVisitable;

import jap.PrologEngine;
import jap.PrologException;
import jap.Query;
import jap.terms.Term;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

class AppCore
 {
    private static Logger logger = Logger.getAnonymousLogger();

    /**
     * Settings the user can change; saveState writes the whole object and loadState reads it back.
     * Times are in seconds.
     */
    static class Options implements Serializable {
        boolean appendResults = false;
        int errMsgTimeOut = 2; // seconds; if 0 => until next message
        boolean cancelErrMsgOnEnter = true;
        boolean cancelErrMsgOnEsc = true;
        /**
         * Seconds before a running query is cancelled as timed out; 0 starts no timer at all.
         */
        int parsingTimeOut = 30;
        boolean interruptParsingOnEnter = true;
        boolean interruptParsingOnEsc = true;
        String lafClassName = "com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel";

        Options() {
            try {
                // The Gralej look-and-feel setting overrides the default above; if reading it
                // throws, the default class name stays.
                lafClassName = gralej.Config.s(_gralejLafKey);
            }
            catch (Exception ex) { }
        }
    }

    /**
     * Replaced as a whole by loadState; the key actions, timers and observers read it through this
     * field on each use, so they see the replacement.
     */
    Options options = new Options();

    private JLayeredPane _layeredPane;
    private MainPanel _mainPanel;
    private MessagePanel _messagePanel;

    /** how JaLe is loaded */
    private URL _japStateUrl;
    /**
     * At most one of the URL and the resource name is set, because each init overload passes null
     * for the other; load() checks the resource first.
     */
    private String _japStateRes;

    private PrologEngine _jap;
    /**
     * True while the message panel is on layer 3, covering the disabled main panel.
     */
    private boolean _isMessageActive;
    /**
     * Non-null while a query counts as running; processQuery ignores new queries while it is set,
     * and cancel() and the worker's finally block both clear it under _queryThreadLock.
     */
    private Thread _queryThread;
    private final Object _queryThreadLock = new Object();
    /**
     * Thread that will hide the current error message once its delay ends; setting this field to
     * null is how cancel() and showMessage tell that thread its message was replaced.
     */
    private Thread _messageHidingThread;
    private final Object _messageHidingThreadLock = new Object();
    private javax.swing.Timer _queryCancellingTimer;
    /**
     * Set by the timeout timer just before cancel(), so the worker reports "Time out" instead of
     * "Cancelled"; reset at the start of each query.
     */
    private boolean _isTimedOut;

    /**
     * The %s gets comma-joined lowercase words, e.g. "the,dog", so the goal becomes
     * rec([the,dog],FS); every answer binds X to a Tree-Vars pair that processQuery collects.
     */
    private static final String _recFmt =
            "rec([%s],FS),fs_to_tree(FS,Tree,Vars),X=Tree-Vars.";
    /**
     * member/2 walks the word list, so X gets one answer per lexical entry of every word, not one
     * per word.
     */
    private static final String _lexFmt =
            "member(W,[%s]),lex(W,FS),fs_to_tree(FS,Tree,Vars),X=Tree-Vars.";

    private static final String _gralejLafKey =
            "gui.l+f.java-l+f";


    AppCore(JApplet host, URL japStateUrl) {
        // Reading stored state before init lets loaded options, such as the look-and-feel class,
        // take effect when init calls initLaF.
        loadState(host.getCodeBase());
        init(host.getLayeredPane(), japStateUrl);
    }

    AppCore(JApplet host, String japStateRes) {
        loadState(host.getCodeBase());
        init(host.getLayeredPane(), japStateRes);
    }

    AppCore(JLayeredPane host, URL japStateUrl) {
        // No stored state is read here, so default Options apply.
        init(host, japStateUrl);
    }

    private void init(JLayeredPane host, String japStateRes) {
        init(host, null, japStateRes);
    }

    private void init(JLayeredPane host, URL japStateUrl) {
        init(host, japStateUrl, null);
    }

    /**
     * The main panel starts on layer 2 above the message panel on layer 1; showing a message moves
     * the message panel to layer 3, and hiding it moves it back.
     */
    private void init(JLayeredPane host, URL japStateUrl, String japStateRes) {
        _layeredPane = host;
        _japStateUrl = japStateUrl;
        _japStateRes = japStateRes;

        _mainPanel = new MainPanel(this);
        _messagePanel = new MessagePanel();

        _layeredPane.setLayout(new ExpandLayout());
        _layeredPane.add(_mainPanel, new Integer(2));
        _layeredPane.add(_messagePanel, new Integer(1));
        initGralej();
        // Runs after both panels are added, so the look-and-feel change reaches them through
        // updateComponentTreeUI.
        initLaF();
        initCancelAction(host);
    }

    void setGrammarInfo(String grammarInfo) {
        _mainPanel.setGrammarInfo(grammarInfo);
    }

    /**
     * Enter and Escape interrupt a parse, or else clear a message, where the options say so.
     */
    private void initCancelAction(JComponent c) {
        // WHEN_IN_FOCUSED_WINDOW makes the keys work whenever the host's window has focus, even
        // while a child such as the sentence field holds it.
        InputMap imap = c.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        imap.put(KeyStroke.getKeyStroke("ENTER"), "cancelOnEnter");
        imap.put(KeyStroke.getKeyStroke("ESCAPE"), "cancelOnEsc");
        Action cancelOnEnter = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Which option is consulted depends on state: Enter during a query checks
                // interruptParsingOnEnter, otherwise cancelErrMsgOnEnter; cancel() then interrupts
                // the query or hides the message accordingly.
                if (isParsing() ? options.interruptParsingOnEnter : options.cancelErrMsgOnEnter)
                    cancel();
            }
        };
        Action cancelOnEsc = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (isParsing() ? options.interruptParsingOnEsc : options.cancelErrMsgOnEsc)
                    cancel();
            }
        };
        c.getActionMap().put("cancelOnEnter", cancelOnEnter);
        c.getActionMap().put("cancelOnEsc", cancelOnEsc);
    }

    private void initGralej() {
        Config cfg = Config.currentConfig();
        // Hides features that the model marks as hidden in every Gralej display.
        cfg.set("behavior.displayModelHiddenFeatures", false);
        // When the look-and-feel key changes in the Gralej configuration, the new class name is
        // copied into options and applied; an unchanged value is ignored.
        new Config.KeyObserver(_gralejLafKey) {
            protected void keyChanged() {
                String laf = Config.s(_key);
                if (!laf.equals(options.lafClassName)) {
                    options.lafClassName = laf;
                    initLaF();
                }
            }
        };
    }

    void start() {
        // A loaded engine makes start() a no-op; after stop() or a fatal error clears _jap,
        // start() loads the grammar again on a new thread.
        if (_jap != null)
            return;
        initLaF();
        load();
    }

    void stop() {
        // Clearing the engine first means cancel() only interrupts a running query and leaves the
        // message panel alone.
        _jap = null;
        cancel();
    }

    /** Inits Swing Look&Feel */
    private void initLaF() {
        try {
            LookAndFeel laf = UIManager.getLookAndFeel();
            // Returns early when that look and feel is already installed, so repeated start()
            // calls do not rebuild the component tree; a failure only prints its stack trace and
            // keeps the current look and feel.
            if (laf != null && options.lafClassName.equals(laf.getClass().getName()))
                return;

            UIManager.setLookAndFeel(options.lafClassName);
            SwingUtilities.updateComponentTreeUI(_layeredPane);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Processes recognition query. */
    void rec(String sentence, final Container outputContainer) {
        sentence = sentence.trim();
        // Blank input only returns focus to the sentence field; no query or message follows.
        if (sentence.length() == 0) {
            _mainPanel.setFocusOnSentenceInput();
            return;
        }

        String s;
        try {
            // For "The dog barks." this yields "the,dog,barks" and the goal
            // rec([the,dog,barks],FS); input with anything but letters, spaces and punctuation
            // ends in InvalidInput, shown as "Invalid input".
            s = prepareSentence(sentence);
        }
        catch (Exception ex) {
            showErrorMessage(ex);
            return;
        }

        String q = String.format(_recFmt, s);
        processQuery(q, "X", "Parsing...", outputContainer);
    }

    /** Fetches lexical entries for given words. */
    void lex(Object[] words, Container outputContainer) {
        // The words are joined and lowercased without the checks rec applies; with the 500 ms
        // delay, a lookup that ends sooner never shows its message, because hideMessage stops the
        // pending timer.
        String q = String.format(_lexFmt, stringJoin(words, ","));
        processQuery(q, "X", "Fetching lexical entries...", 500, outputContainer);
    }

    /**
     * Prepares sentence for recognition, checks it for invalid input.
     * @throws InvalidInput if the sentence is not valid
     */
    private String prepareSentence(String s) {
        // Runs of ASCII punctuation become spaces, so "Don't!" turns into "Don t " and then
        // "don,t".
        s = s.replaceAll("\\p{Punct}+", " ");
        s = stringJoin(s.trim().split("\\s+"), ",");
        // Input made only of punctuation leaves an empty string here, which the pattern rejects
        // because it needs at least one character; digits and other symbols fail as well.
        if (!s.matches("(\\p{javaLowerCase}|,)+"))
            throw new InvalidInput();
        return s;
    }

    private static String stringJoin(Object[] ss, String delimiter) {
        // Each element goes through toString and toLowerCase, e.g. {"The","Dog"} with "," gives
        // "the,dog"; an empty array gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ss.length; i++) {
            if (i > 0)
                sb.append(delimiter);
            sb.append(ss[i].toString().toLowerCase());
        }
        return sb.toString();
    }

    /**
     * Marker thrown by prepareSentence; translateMessage turns it into "Invalid input".
     */
    private static class InvalidInput extends RuntimeException { }

    /** Loads grammar. */
    private void load() {
        // The grammar is read on its own thread, which stores the engine in _jap and then posts
        // lexicon loading to the EDT; a failure is posted as a fatal message instead, which leaves
        // _jap null.
        Thread t = new Thread(new Runnable() {
            public void run() {
                InputStream is = null;
                try {
                    String stateName;

                    if (_japStateRes != null) {
                        logger.info("Loading grammar from resource: " + _japStateRes);
                        is = getClass().getResourceAsStream(_japStateRes);
                        if (is == null) {
                            throw new RuntimeException("resource not found");
                        }
                        stateName = _japStateRes;
                    }
                    else {
                        if (_japStateUrl == null) {
                            throw new IllegalStateException("don't know how to load grammar");
                        }
                        is = _japStateUrl.openStream();
                        stateName = _japStateUrl.toString();
                    }

                    // A name ending in "gz" (case-sensitive) is gunzipped; one ending in "zip" in
                    // any case is read from its first entry only.
                    if (stateName.endsWith("gz")) {
                        is = new GZIPInputStream(is);
                    }
                    else if (stateName.toLowerCase().endsWith("zip")) {
                        ZipInputStream zis = new ZipInputStream(is);
                        zis.getNextEntry();
                        is = zis;
                    }

                    ObjectInputStream ois = new ObjectInputStream(is);
                    // The stream must hold one serialized PrologEngine.EngineState, and restore()
                    // builds the engine from it.
                    PrologEngine.EngineState state = (PrologEngine.EngineState)ois.readObject();
                    _jap = state.restore();
                    javax.swing.SwingUtilities.invokeLater(new Runnable() {
                        public void run() { loadLexicon(); }
                    });
                }
                catch (final Exception ex) {
                    ex.printStackTrace();
                    javax.swing.SwingUtilities.invokeLater(new Runnable() {
                        public void run() { showFatalMessage(ex); }
                    });
                }
                finally {
                    // the outermost stream closes the ones it wraps
                    jap.util.Utils.close(is);
                }
            }
        });
        // The message is set before the thread starts, so the hideMessage call in loadLexicon
        // finds it active.
        showMessage("Loading grammar...");
        t.start();
    }

    /**
     * Send given query to the engine, show result in the given container.
     * All the processing, except displaying feature structures,
     * is done in a separate thread.
     */
    private void processQuery(final String query, final String var,
                              final String message, final Container output) {
        processQuery(query, var, message, 0, output);
    }

    /**
     * Answers are gathered in full on the worker thread and only then turned into panels on the
     * EDT. A call made while another query is registered returns with no effect at all, not even
     * clearing the output.
     */
    private void processQuery(final String query, final String var,
                              final String message,
                              final int messageDelay,
                              final Container output) {
        synchronized (_queryThreadLock) {
            if (_queryThread != null)
                return; // already processing a query, ignore
        }

        // Reset before the new timer can set it, so an earlier timeout does not label this query.
        _isTimedOut = false;

        try {
            // Unless results are appended, old results are removed before the query starts, so a
            // failed query leaves the output empty.
            if (!options.appendResults) {
                output.removeAll();
            }
            if (message != null) {
                showMessage(message, messageDelay);
            }

            Thread t = new Thread(new Runnable() {
                public void run() {
                    final List<Term> ts = new LinkedList<Term>();
                    try {
                        Query q = _jap.query(query, true);   // query() may block for a while...
                        // all(var) yields every binding of X, so each parse or lexical entry
                        // becomes one panel.
                        for (Term t : q.<Term>all(var)) {
                            ts.add(t);
                        }
                        // A query with no answer is reported as "Not recognized"; returning here
                        // skips the result runnable, so the error replaces the pending message.
                        if (ts.size() == 0) {
                            q = null; // release asap
                            swingShowErrorMessage("Not recognized");
                            return;
                        }
                        q = null; // release asap
                    }
                    catch (final OutOfMemoryError ex) {
                        // Caught before the general Throwable handler: an out-of-memory error
                        // becomes a fatal message that drops the engine and stays up.
                        ex.printStackTrace();
                        javax.swing.SwingUtilities.invokeLater(new Runnable() {
                            public void run() { showFatalMessage(ex); }
                        });
                        return;
                    }
                    catch (PrologEngine.QueryCancelled ex) {
                        // _isTimedOut is the only way the worker tells a timeout from a cancel by
                        // Esc or Enter.
                        swingShowErrorMessage(_isTimedOut ? "Time out" : "Cancelled");
                        return;
                    }
                    catch (Throwable ex) {
                        swingShowErrorMessage(ex);
                        return;
                    }
                    finally {
                        // Runs on every exit, including the early returns above, so the query slot
                        // is free and the timeout timer is stopped before any result or error
                        // reaches the EDT.
                        synchronized (_queryThreadLock) {
                            _queryThread = null;
                            if (_queryCancellingTimer != null) {
                                _queryCancellingTimer.stop();
                                _queryCancellingTimer = null;
                            }
                        }
                    }

                    // Out of query processing, create blockpanels; display
                    // results.
                    javax.swing.SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            int i;
                            // Numbering continues from the current count: with two tabs and three
                            // answers the new titles are "3", "4" and "5"; for another container
                            // the number is the name passed with add.
                            if (output instanceof JTabbedPane)
                                i = ((JTabbedPane)output).getTabCount();
                            else
                                i = output.getComponentCount();
                                
                            Component firstAdded = null;
                            for (Term t : ts) {
                                Component c = gralejBlockPanelForTerm(t);
                                if (firstAdded == null)
                                    firstAdded = c;
                                output.add(""+(++i), c);
                            }
                            if (output instanceof JTabbedPane) {
                                ((JTabbedPane)output).setSelectedComponent(firstAdded);
                            }
                            else {
                                // the following trick is needed to scroll
                                // properly (i.e. to top of the panel) when
                                // appendResults == false
                                firstAdded.requestFocusInWindow();
                            }
                            // hideMessage also stops a message timer that has not fired yet.
                            hideMessage();

                            // return the focus back to the panel -- the
                            // message panel doesn't get focus at all
                            output.requestFocus();
                        }
                    });
                }
            }, "Query Thread");

            // the thread starts once its timer is set, so its end always stops that timer
            synchronized (_queryThreadLock) {
                _queryThread = t;
            }

            // The default of 30 gives a 30000 ms one-shot timer on the EDT; when it fires, it
            // flags the timeout and cancels the query.
            if (options.parsingTimeOut != 0) {
                javax.swing.Timer timer =
                        new javax.swing.Timer(options.parsingTimeOut * 1000,
                        new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                _isTimedOut = true;
                                cancel();
                                ((javax.swing.Timer)e.getSource()).stop();
                                _queryCancellingTimer = null;
                            }
                        });
                timer.setRepeats(false);
                _queryCancellingTimer = timer;
                timer.start();
            }
            t.start();
        }
        catch (Exception ex) {
            // A failure while setting up, before or while starting the worker, is shown as a timed
            // error message.
            showErrorMessage(ex);
            try { Thread.sleep(options.errMsgTimeOut); }
            catch (InterruptedException iex) { }
        }
    }

    /** Returns true if a parse request is being processed. */
    boolean isParsing() {
        // Turns false as soon as cancel() clears the field, even while the interrupted worker is
        // still finishing.
        return _queryThread != null;
    }

    /**
     * Creates a BlockPanel for given feature structure-encoding term.
     */
    static Component gralejBlockPanelForTerm(Term t) {
        // Called on the EDT once per answer term; the adapter turns the term into a Gralej model,
        // and the returned component is the block panel's UI.
        IVisitable model = GralejEntityAdapter.adapt(t);
        BlockPanel bp = new BlockPanel(model);
        return bp.getUI();
    }

    /**
     * If a parse request is being processed, interrupts it.
     * If there is a message displayed and there is no currently running
     * parse request, clears the message.
     */
    void cancel() {
        synchronized (_queryThreadLock) {
            if (_queryThread != null) {
                try {
                    _queryThread.interrupt();
                    // Clearing the field at once lets a new query start; the interrupted worker
                    // still runs its finally block and posts "Cancelled" or "Time out", which
                    // replaces the query message.
                    _queryThread = null;
                    // hiding the message is in the _queryThread (see above)
                }
                catch (Exception ex) {
                    System.err.println(ex);
                }
            }
            else if (_jap != null) {
                // Only reached when no query runs and an engine is loaded, so a fatal message,
                // which clears _jap, cannot be dismissed this way. The hiding thread is forgotten
                // so it cannot hide a later message.
                synchronized (_messageHidingThreadLock) {
                    if (_messageHidingThread != null) {
                        _messageHidingThread.interrupt();
                        _messageHidingThread = null;
                    }
                }

                hideMessage();

                // when ESC or ENTER key invokes cancel(), we will typically
                // need to return the focus on the sentence input; it will
                // typically be harmless otherwise
                _mainPanel.setFocusOnSentenceInput();
            }
        }
    }

    /** Displays a message. */
    private void showMessage(final String s) {
        showMessage(s, 0);
    }

    /** Displays a message after given delay (milliseconds). */
    private void showMessage(final String s, int delay) {
        showMessage(s, delay, MessagePanel.MessageType.NORMAL);
    }

    private void showMessage(String s, MessagePanel.MessageType messageType) {
        showMessage(s, 0, messageType);
    }

    /**
     * Shows message after given delay. If there is a message active,
     * then the new message is shown immediately. Used only internally,
     * invoke only in EDT.
     */
    private synchronized void showMessage(final String s,
            final int delay, final MessagePanel.MessageType messageType) {
        // A pending hiding thread is interrupted and forgotten, so it cannot remove the new
        // message.
        synchronized (_messageHidingThreadLock) {
            if (_messageHidingThread != null) {
                _messageHidingThread.interrupt();
            }
            _messageHidingThread = null;
        }

        logger.info("MSG: " + s);
        // With a message already up, the delay is ignored and the text is replaced in place; the
        // 500 ms that lex() asks for applies only when nothing is shown.
        if (delay == 0 || _isMessageActive) {
            _messagePanel.setMessage(s, messageType);
            _messagePanel.invalidate();
            if (!_isMessageActive) {
                // Layer 3 puts the message panel above the main panel on layer 2.
                _layeredPane.setLayer(_messagePanel, new Integer(3));
                _mainPanel.setEnabled(false);
                _isMessageActive = true;
            }
        }
        else {
            // The one-shot timer shows the message later unless hideMessage stops it first.
            javax.swing.Timer timer = new Timer(delay, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // hide the main panel to prevent user typing in the fields
                    // during parsing, or when the program isn't ready yet (and
                    // it won't ever be, if there was a fatal error)
                    _mainPanel.setEnabled(false);

                    _isMessageActive = true;
                    _messagePanel.setMessage(s, messageType);
                    _messagePanel.invalidate();
                    _layeredPane.setLayer(_messagePanel, new Integer(3));
                    _mainPanel.setEnabled(false);
                    _messageShowingTimer.stop();
                    _messageShowingTimer = null;
                }
            });
            timer.setRepeats(false);
            _messageShowingTimer = timer;
            timer.start();
        }
    }

    /**
     * Timer for a delayed message not yet shown; null when none is pending.
     */
    private javax.swing.Timer _messageShowingTimer;

    /** Hide the message. Used only internally, invoke only in EDT. */
    private synchronized void hideMessage() {
        logger.log(java.util.logging.Level.FINE, "clear message");
        // Stopping the pending timer keeps a delayed message from appearing after the hide.
        if (_messageShowingTimer != null) {
            _messageShowingTimer.stop();
            _messageShowingTimer = null;
        }
        // Nothing else changes when no message is up.
        if (_isMessageActive) {
            _layeredPane.setLayer(_messagePanel, new Integer(1));
            _mainPanel.setEnabled(true);
            _isMessageActive = false;
        }
    }

    /** Hides the message in EDT */
    private void swingHideMessage() {
        swingHideMessage(true);
    }

    /**
     * The only caller passes true, so after a timed error is hidden the sentence field regains
     * focus.
     */
    private void swingHideMessage(final boolean isErrorMessage) {
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                hideMessage();
                if (isErrorMessage)
                    _mainPanel.setFocusOnSentenceInput();
            }
        });
    }

    /** Displays fatal error. Must be invoked in EDT. */
    private void showFatalMessage(Object message) {
        // Clearing the engine makes cancel() leave this message up and makes a later start()
        // reload the grammar; a duration of 0 starts no hiding thread.
        _jap = null;
        showErrorMessage(message, MessagePanel.MessageType.FATAL, 0);
    }

    /**
     * Displays error message for options.errMsgTimeOut seconds.
     */
    private void showErrorMessage(Object message) {
        // errMsgTimeOut is in seconds; 0 keeps the error until another message or a cancel
        // replaces it.
        showErrorMessage(message, options.errMsgTimeOut);
    }

    /** Schedules showErrorMessage for EDT. */
    private void swingShowErrorMessage(final Object message) {
        // Lets the query thread report errors through the EDT.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                showErrorMessage(message);
            }
        });
    }

    /**
     * Start a thread to hide the message after given delay in seconds.
     * Invoke only in EDT. Used only internally.
     */
    private void showErrorMessage(Object message, final int displayDuration) {
        showErrorMessage(message, MessagePanel.MessageType.ERROR, displayDuration);
    }

    /**
     * Shows the text at once; for a nonzero duration it then starts a thread that sleeps
     * displayDuration * 1000 ms (2000 ms for the default 2) and hides the message only if it is
     * still the registered hiding thread.
     */
    private synchronized void showErrorMessage(Object message,
            final MessagePanel.MessageType messageType,
            final int displayDuration) {
        showMessage(translateMessage(message), messageType);
        if (displayDuration == 0)
            return; // no hiding for errors supposed to stay forever
                    // (e.g. fatal errors)

        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(displayDuration * 1000);

                    synchronized (_messageHidingThreadLock) {
                        // A null field means cancel() or showMessage discarded this thread, so the
                        // message it was meant to hide is already gone.
                        if (_messageHidingThread == null) {
                            // the thread was interrupted
                            return;
                        }
                        _messageHidingThread = null;
                    }

                    swingHideMessage();
                }
                catch (InterruptedException ex) {
                }
            }
        }, "Message Hiding Thread");

        // Registered after showMessage, which clears the field, so the new thread is not discarded
        // by its own message.
        synchronized (_messageHidingThreadLock) {
            _messageHidingThread = t;
            _messageHidingThread.start();
        }
    }

    /**
     * Strings and other objects fall through to toString, and so does any object whose inspection
     * throws.
     */
    private String translateMessage(Object obj) {
        try {
            if (obj instanceof PrologException) {
                Term t = ((PrologException)obj).getTerm();
                // An error term of the form ale(unk_word(W)) becomes "Unknown word: " followed by
                // W; any other Prolog error falls through to toString.
                if (t.isCompound() && t.arity() == 1
                        && t.functor().sval().equals("ale")) {
                    t = t.arg(0);
                    if (t.isCompound() && t.arity() == 1
                            && t.functor().sval().equals("unk_word")) {
                        return "Unknown word: " + t.arg(0);
                    }
                }
            }
            else if (obj instanceof InvalidInput) {
                return "Invalid input";
            }
            else if (obj instanceof Throwable) {
                ((Throwable)obj).printStackTrace();
            }

            // Checked after the Throwable branch above has printed the stack trace.
            if (obj instanceof OutOfMemoryError) {
                return "Out of memory";
            }
        }
        catch (Throwable whatever) { }

        // default translation
        return obj.toString();
    }

    /** Load grammar's lexicon and send it to the main panel. */
    private void loadLexicon() {
        try {
            Set<String> lex = new TreeSet<String>();
            // lex(W,_) yields a word once per entry; the TreeSet keeps each word only once and in
            // sorted order before the main panel gets it.
            for (Term t : _jap.query("lex(W,_)").<Term>all("W")) {
                lex.add(t.toString());
            }
            _mainPanel.setLexicon(lex);
            // Hides the "Loading grammar..." message, which ends the load sequence begun in
            // start().
            hideMessage();
            _mainPanel.setFocusOnSentenceInput();
        }
        catch (Exception ex) {
            // A failure here is fatal like a load failure, so the engine is dropped.
            showFatalMessage(ex);
        }
    }

    /**
     * Tries to load options using JWS persistence API.
     * Returns true on success, false otherwise.
     */
    private boolean loadState(URL codeBase) {
        // The Gralej file is read first, and if it fails the stored options are not read; if only
        // the options file fails, the imported Gralej settings stay. Any problem is logged and
        // false is returned, leaving options unchanged.
        InputStream is = null;
        try {
            is =
                    JwsPersistence.getFileContents(codeBase, "gralej-config")
                        .getInputStream();
            gralej.Config.currentConfig().importFrom(is);
            is.close();

            is = JwsPersistence.getFileContents(codeBase, "belratia-options")
                    .getInputStream();
            ObjectInputStream ois = new ObjectInputStream(is);
            // Replaces options as a whole with the stored object.
            options = (Options)ois.readObject();
            ois.close();

            return true;
        }
        catch (Throwable ex) {
            logger.log(java.util.logging.Level.INFO, "on-load-state", ex);
            return false;
        }
        finally {
            // Closes the last stream opened if an error left it open.
            jap.util.Utils.close(is);
        }
    }

    /**
     * Tries to save options using JWS persistence API.
     * Returns true on success, false otherwise.
     */
    boolean saveState(URL codeBase) {
        // Writes the same two named files in the same order that loadState reads them; a failure
        // after the first leaves only the Gralej configuration updated.
        try {
            OutputStream os =
            JwsPersistence.getFileContents(codeBase, "gralej-config")
                    .getOutputStream(true);
            gralej.Config.currentConfig().exportTo(os);
            os.close();

            os = JwsPersistence.getFileContents(codeBase, "belratia-options")
                    .getOutputStream(true);
            ObjectOutputStream oos = new ObjectOutputStream(os);
            oos.writeObject(options);
            oos.close();

            return true;
        }
        catch (Throwable ex) {
            logger.log(java.util.logging.Level.INFO, "on-save-state", ex);
            return false;
        }
    }
}
