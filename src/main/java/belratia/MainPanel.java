/*
 * Builds the main window panel: a left column with a sentence field above a tabbed Lexicon/Options
 * area, and on the right a tabbed output area that starts with a Welcome tab. The sentence field
 * (on Enter) and the lexicon list (on double-click or Enter) hand their input, together with the
 * output tab pane, to AppCore. The Options tab mirrors the shared AppCore.Options object in both
 * directions: initOptions copies the options into the controls once, and each control's listener
 * writes its change back. Two checkboxes are bound to keys of the current Gralej Config instead.
 * The constructor must run initComponents first, because every other method uses the fields it
 * creates.
 */
package belratia;

import gralej.Config;
import gralej.gui.OptionsDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import static javax.swing.GroupLayout.DEFAULT_SIZE;
import static javax.swing.GroupLayout.PREFERRED_SIZE;

/**
 * All handler methods below are reached through Swing listeners, so they run on the event thread
 * and write into _app.options directly.
 */
@SuppressWarnings("serial")
class MainPanel extends javax.swing.JPanel {

    /**
     * Application core: it receives sentences and lexicon selections, and the Options tab reads
     * and writes its options field.
     */
    private AppCore _app;
    /**
     * Backing model of lexiconList, created in the constructor and refilled by setLexicon.
     */
    private DefaultListModel _lexModel;

    /**
     * Placeholder shown in grey italics while the sentence field is empty and unfocused. The focus
     * handlers compare the field text against this exact string, so typed text equal to it is also
     * treated as the placeholder.
     */
    private static final String _initialSentenceContents = "Enter sentence...";

    private MouseEvent _lastMouseClickEvent;

    /**
     * The focus handlers swap these two fonts along with the text colour to tell real input from
     * the placeholder.
     */
    private Font _activeSentenceFont;
    private Font _inactiveSentenceFont;

    /** Creates new form MainPanel */
    public MainPanel(AppCore app) {
        // The order matters: initComponents creates every field used below, the fonts can only be
        // read after it has set the italic one, and initOptions needs the finished checkboxes and
        // spinners.
        _app = app;
        initComponents();

        // set initial contents for the "sentence" input field
        sentenceInput.setText(_initialSentenceContents);

        // attach model to lexicon list
        lexiconList.setModel(_lexModel = new DefaultListModel());

        // get fonts for sentence input (used for indicating whether it is empty)
        _inactiveSentenceFont = sentenceInput.getFont();
        // The inactive font is the italic one set in initComponents.
        // Typed text uses the same face and size, but plain.
        _activeSentenceFont = _inactiveSentenceFont.deriveFont(Font.PLAIN);

        // initialize effect of output options
        initOptions();
    }

    /**
     * Synchronize GUI with application options.
     */
    private void initOptions() {
        AppCore.Options opts = _app.options;
        
        // Calling setSelected on a checkbox does not fire its ActionListener, so the option fields
        // are not rewritten here. Setting a spinner value does fire its ChangeListener, which then
        // stores the same value back.
        chkAppendResults.setSelected(opts.appendResults);
        // Scroll tabs has no option field. It reflects the output pane's current layout policy,
        // which is the wrap layout by default.
        chkScrollTabs.setSelected(outputPanel.getTabLayoutPolicy() == JTabbedPane.SCROLL_TAB_LAYOUT);

        // A timeout of 0 means the timeout is off. Example: errMsgTimeOut 5 ticks the box and sets
        // the spinner to 5. errMsgTimeOut 0 clears the box and leaves the spinner at its initial
        // 2, so ticking the box later stores 2.
        if (opts.errMsgTimeOut != 0) {
            // The box is ticked before the spinner is set, so errSecsStateChanged, fired by
            // setValue, finds it selected and writes the same value back rather than skipping it.
            chkErrTimeout.setSelected(true);
            errSecs.setValue(opts.errMsgTimeOut);
        } else {
            chkErrTimeout.setSelected(false);
        }
        chkErrEnter.setSelected(opts.cancelErrMsgOnEnter);
        chkErrEsc.setSelected(opts.cancelErrMsgOnEsc);

        // Uses the same scheme as the error timeout: 0 means no parse timeout, and in that case
        // the spinner keeps its initial 9.
        if (opts.parsingTimeOut != 0) {
            chkParseTimeout.setSelected(true);
            interruptSecs.setValue(opts.parsingTimeOut);
        } else {
            chkParseTimeout.setSelected(false);
        }
        chkInterruptEnter.setSelected(opts.interruptParsingOnEnter);
        chkInterruptEsc.setSelected(opts.interruptParsingOnEsc);

        // These two settings live in the Gralej Config rather than in AppCore.Options, and initChk
        // binds each checkbox to its key.
        initChk("block.layout.avm.compact", chkTfsCompact);
        initChk("behavior.autoexpandtags", chkAutoExpandTags);
    }

    /**
     * Synchronize a given checkbox with a given configuration key.
     */
    private void initChk(final String key, final JCheckBox chk) {
        // Replacing the model sends every selection change, whether from a click or from code,
        // through this override. The config key is written first and the box's own state second.
        chk.setModel(new JToggleButton.ToggleButtonModel() {
            @Override
            public void setSelected(boolean selected) {
                Config.currentConfig().set(key, selected);
                // WARN: the super call will create a recursion if the config
                // value is not actually changed so it has to be after the
                // config is changed
                super.setSelected(selected);
            }
        });
        // An observer on the same key carries config changes made elsewhere back to the checkbox.
        // The inequality check stops it from calling setSelected, and so writing the config again,
        // when the box already shows the value.
        new Config.KeyObserver(key) {
            @Override
            protected void keyChanged() {
                boolean value = Config.currentConfig().getBool(_key);
                if (chk.isSelected() != value) chk.setSelected(value);
            }
        };
        // sync
        chk.setSelected(Config.currentConfig().getBool(key));
    }

    /**
     * Set the grammar info (about grammar).
     *
     * @param grammarInfo text to be used
     */
    void setGrammarInfo(String grammarInfo) {
        // Non-null text is wrapped in a new label and added without constraints, which
        // BorderLayout places in its centre. Null hides the whole "About this grammar" box
        // instead.
        if (grammarInfo != null)
            aboutGrammarPanel.add(new JLabel(grammarInfo));
        else
            aboutGrammarPanel.setVisible(false);
        // The welcome tab is revalidated because the grammar box's new content or visibility
        // changes where its GroupLayout places the remaining lines.
        welcomePanel.revalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Container.setEnabled does not pass the flag on to children, so this method walks the
        // whole component tree itself. Direct children that are containers are pushed onto the
        // stack, and leaves are set at once. Every Swing JComponent is a Container, so nearly
        // every widget goes through the stack.
        super.setEnabled(enabled);

        Stack<Container> containers = new Stack<Container>();

        for (Component c : getComponents()) {
            if (c instanceof Container) {
                containers.push((Container) c);
            } else {
                c.setEnabled(enabled);
            }
        }

        // Each popped container is set and its children are handled the same way. This gives a
        // depth-first walk with an explicit stack instead of recursion, and it ends when no
        // containers remain.
        while (!containers.isEmpty()) {
            Container container = containers.pop();
            container.setEnabled(enabled);
            for (Component c : container.getComponents()) {
                if (c instanceof Container) {
                    containers.push((Container) c);
                } else {
                    c.setEnabled(enabled);
                }
            }
        }
    }

    /**
     * Move focus to sentence input and make sure it is highlighted
     * (so that the user can type a new sentence from the keyboard).
     */
    void setFocusOnSentenceInput() {
        // Selecting everything first means the next keystroke replaces the old sentence. If focus
        // actually moves, sentenceInputFocusGained then clears the placeholder or selects the text
        // again.
        sentenceInput.selectAll();
        sentenceInput.requestFocusInWindow();
    }

    /**
     * Populate the lexicon panel.
     *
     * @param words lexicon words
     */
    void setLexicon(Collection<?> words) {
        // The old entries are cleared before the new ones are added in the collection's iteration
        // order.
        _lexModel.clear();
        for (Object word : words) {
            _lexModel.addElement(word);
        }
        // Tab 0 is the Lexicon tab, added first in initComponents, and its title shows the count.
        // Example: three words give "Lexicon [3]", and an empty collection gives "Lexicon [0]"
        // with an empty list.
        lexiconAndOptionsTabPanel.setTitleAt(0, "Lexicon [" + words.size() + "]");
    }

    /**
     * Lex the selected lexicon words.
     */
    private void lex() {
        // getSelectedValues returns the selected entries in list index order. With nothing
        // selected it returns an empty array and no request is made. outputPanel is passed along
        // so the core has the output tabs to work with.
        Object[] selection = lexiconList.getSelectedValues();
        if (selection.length > 0) {
            _app.lex(selection, outputPanel);
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    
    private void initComponents() {
        // Creates all widgets first, then configures each one and builds the GroupLayouts from the
        // inside out: sentence panel, lexicon tab, the three option groups, Options tab, welcome
        // tab, and finally this panel. Every listener added here only forwards to one of the
        // private handler methods below.
        jSplitPane1 = new JSplitPane();
        jSplitPane2 = new JSplitPane();
        jPanel1 = new JPanel();
        sentenceInput = new JTextField();
        lexiconAndOptionsTabPanel = new JTabbedPane();
        lexiconTab = new JPanel();
        jScrollPane1 = new JScrollPane();
        lexiconList = new JList();
        jPanel2 = new JPanel();
        chkAppendResults = new JCheckBox();
        chkScrollTabs = new JCheckBox();
        jPanel4 = new JPanel();
        chkErrTimeout = new JCheckBox();
        errSecs = new JSpinner();
        jLabel2 = new JLabel();
        chkErrEnter = new JCheckBox();
        chkErrEsc = new JCheckBox();
        jPanel5 = new JPanel();
        chkInterruptEnter = new JCheckBox();
        chkInterruptEsc = new JCheckBox();
        chkParseTimeout = new JCheckBox();
        jLabel3 = new JLabel();
        interruptSecs = new JSpinner();
        jPanel6 = new JPanel();
        chkTfsCompact = new JCheckBox();
        chkAutoExpandTags = new JCheckBox();
        btnTfsMore = new JButton();
        outputPanel = new JTabbedPane();
        welcomePanel = new JPanel();
        aboutLabel = new JLabel();
        jLabel1 = new JLabel();
        aboutGrammarPanel = new JPanel();
        jSeparator1 = new JSeparator();

        // The horizontal split gives the left column 220 pixels at the start, and the one-touch
        // arrows let the user collapse either side.
        jSplitPane1.setDividerLocation(220);
        jSplitPane1.setOneTouchExpandable(true);

        // The vertical divider at 43 pixels matches the 43-pixel preferred height of the sentence
        // panel above it. The zero minimum sizes on the split, the field and the list's scroll
        // pane let the divider move all the way.
        jSplitPane2.setDividerLocation(43);
        jSplitPane2.setOrientation(JSplitPane.VERTICAL_SPLIT);
        jSplitPane2.setMinimumSize(new Dimension(0, 0));
        jSplitPane2.setOneTouchExpandable(true);

        jPanel1.setPreferredSize(new Dimension(197, 43));

        // The italic light-grey look marks the placeholder. The constructor reads this font back
        // to derive the plain one used for typed text.
        sentenceInput.setFont(new Font("DejaVu Sans", Font.ITALIC, 12)); // NOI18N
        sentenceInput.setForeground(Color.lightGray);
        sentenceInput.setMinimumSize(new Dimension(0, 0));
        // Pressing Enter in a JTextField fires this ActionEvent, which submits the sentence.
        sentenceInput.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sentenceInputActionPerformed(evt);
            }
        });
        // Focus changes drive the placeholder: gaining focus clears it, and losing focus restores
        // it if the field is empty.
        sentenceInput.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                sentenceInputFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                sentenceInputFocusLost(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Horizontally the field grows without limit from a 205-pixel preferred width. Vertically
        // it keeps its preferred height, and a trailing gap absorbs any extra space.
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(sentenceInput, DEFAULT_SIZE, 205, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(sentenceInput, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)
                .addContainerGap(9, Short.MAX_VALUE))
        );

        jSplitPane2.setTopComponent(jPanel1);

        jScrollPane1.setMinimumSize(new Dimension(0, 0));

        // A double-click and the Enter key on the list both lead to lex().
        lexiconList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lexiconListMouseClicked(evt);
            }
        });
        lexiconList.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                lexiconListKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(lexiconList);

        GroupLayout lexiconTabLayout = new GroupLayout(lexiconTab);
        lexiconTab.setLayout(lexiconTabLayout);
        lexiconTabLayout.setHorizontalGroup(lexiconTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(lexiconTabLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, DEFAULT_SIZE, 205, Short.MAX_VALUE)
                .addContainerGap())
        );
        lexiconTabLayout.setVerticalGroup(lexiconTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(lexiconTabLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, DEFAULT_SIZE, 488, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Added first, so it becomes tab index 0, the tab whose title setLexicon rewrites.
        lexiconAndOptionsTabPanel.addTab("Lexicon", lexiconTab);

        chkAppendResults.setText("Append new results");
        chkAppendResults.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chkAppendResultsActionPerformed(evt);
            }
        });

        chkScrollTabs.setText("Scroll tabs");
        chkScrollTabs.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chkScrollTabsActionPerformed(evt);
            }
        });

        jPanel4.setBorder(BorderFactory.createTitledBorder("Keep error messages ..."));

        // These initial ticks are overwritten by initOptions from the stored options.
        chkErrTimeout.setSelected(true);
        chkErrTimeout.setText("for");
        chkErrTimeout.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chkErrTimeoutActionPerformed(evt);
            }
        });

        // The spinner starts at 2, has a minimum of 1 and no maximum, and steps by 1. The minimum
        // keeps an enabled timeout above the 0 that means off, and the Integer values make the
        // handlers' casts hold.
        errSecs.setModel(new SpinnerNumberModel(Integer.valueOf(2), Integer.valueOf(1), null, Integer.valueOf(1)));
        errSecs.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                errSecsStateChanged(evt);
            }
        });

        jLabel2.setText("seconds");

        chkErrEnter.setSelected(true);
        chkErrEnter.setText("until I press Enter");
        chkErrEnter.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chkErrEnterActionPerformed(evt);
            }
        });

        chkErrEsc.setSelected(true);
        chkErrEsc.setText("until I press Escape");
        chkErrEsc.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chkErrEscActionPerformed(evt);
            }
        });

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addComponent(chkErrTimeout)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(errSecs, PREFERRED_SIZE, 54, PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel2))
                    .addComponent(chkErrEnter)
                    .addComponent(chkErrEsc))
                .addContainerGap(18, Short.MAX_VALUE))
        );
        jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(chkErrTimeout)
                    .addComponent(errSecs, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)
                    .addComponent(jLabel2))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(chkErrEnter)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(chkErrEsc)
                .addContainerGap(DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel5.setBorder(BorderFactory.createTitledBorder("Interrupt parsing ..."));

        chkInterruptEnter.setText("when I press Enter");
        chkInterruptEnter.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chkInterruptEnterActionPerformed(evt);
            }
        });

        chkInterruptEsc.setText("when I press Escape");
        chkInterruptEsc.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chkInterruptEscActionPerformed(evt);
            }
        });

        chkParseTimeout.setText("after");
        chkParseTimeout.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chkParseTimeoutActionPerformed(evt);
            }
        });

        jLabel3.setText("seconds");

        // Same model shape as errSecs, but starting at 9.
        interruptSecs.setModel(new SpinnerNumberModel(Integer.valueOf(9), Integer.valueOf(1), null, Integer.valueOf(1)));
        interruptSecs.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                interruptSecsStateChanged(evt);
            }
        });

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel5Layout.createSequentialGroup()
                        .addComponent(chkParseTimeout)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(interruptSecs, PREFERRED_SIZE, 53, PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel3))
                    .addComponent(chkInterruptEnter)
                    .addComponent(chkInterruptEsc))
                .addContainerGap(DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel5Layout.setVerticalGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(chkParseTimeout)
                    .addComponent(interruptSecs, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)
                    .addComponent(jLabel3))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(chkInterruptEnter)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(chkInterruptEsc)
                .addContainerGap(DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel6.setBorder(BorderFactory.createTitledBorder("TFS display options"));

        // These two checkboxes have no ActionListener. Instead, initChk later replaces their
        // models to bind them to config keys.
        chkTfsCompact.setText("Compact layout");

        chkAutoExpandTags.setText("Auto-expand tags");

        btnTfsMore.setText("More...");
        btnTfsMore.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnTfsMoreActionPerformed(evt);
            }
        });

        GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(chkTfsCompact)
                    .addComponent(chkAutoExpandTags)
                    .addComponent(btnTfsMore))
                .addContainerGap(43, Short.MAX_VALUE))
        );
        jPanel6Layout.setVerticalGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addComponent(chkTfsCompact)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(chkAutoExpandTags)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(btnTfsMore))
        );

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel6, Alignment.TRAILING, DEFAULT_SIZE, DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(chkScrollTabs)
                    .addComponent(chkAppendResults)
                    .addComponent(jPanel4, DEFAULT_SIZE, DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel5, DEFAULT_SIZE, DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(chkAppendResults)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(chkScrollTabs)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel4, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel5, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel6, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)
                .addContainerGap(58, Short.MAX_VALUE))
        );

        lexiconAndOptionsTabPanel.addTab("Options", jPanel2);

        jSplitPane2.setRightComponent(lexiconAndOptionsTabPanel);

        jSplitPane1.setLeftComponent(jSplitPane2);

        // These mouse and key listeners on the tab pane close tabs and send focus back to the
        // sentence field.
        outputPanel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                outputPanelMouseClicked(evt);
            }
        });
        outputPanel.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                outputPanelKeyPressed(evt);
            }
        });

        // The link inside the HTML has no action of its own. A click anywhere on the label goes to
        // aboutLabelMouseClicked.
        aboutLabel.setText("<html><b>Belratia</b>, version 0.2.0 &nbsp;<a  href=\"#\"><i>about...</i></a></html>");
        aboutLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                aboutLabelMouseClicked(evt);
            }
        });

        jLabel1.setForeground(new Color(102, 102, 102));
        jLabel1.setText("<html><i>&copy; 2009-2010 Alex Example</i></html>");

        // A titled border with 10 pixels of inner padding. The BorderLayout lets setGrammarInfo
        // add its label without constraints.
        aboutGrammarPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("About this grammar"), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        aboutGrammarPanel.setLayout(new BorderLayout());

        GroupLayout welcomePanelLayout = new GroupLayout(welcomePanel);
        welcomePanel.setLayout(welcomePanelLayout);
        welcomePanelLayout.setHorizontalGroup(welcomePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(Alignment.TRAILING, welcomePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(welcomePanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(aboutGrammarPanel, Alignment.LEADING, DEFAULT_SIZE, 285, Short.MAX_VALUE)
                    .addComponent(jLabel1, Alignment.LEADING, DEFAULT_SIZE, 285, Short.MAX_VALUE)
                    .addComponent(jSeparator1, DEFAULT_SIZE, 285, Short.MAX_VALUE)
                    .addComponent(aboutLabel, Alignment.LEADING, DEFAULT_SIZE, 285, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The flexible 498-pixel gap after the grammar box pushes the separator and the two text
        // lines to the bottom of the tab.
        welcomePanelLayout.setVerticalGroup(welcomePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(Alignment.TRAILING, welcomePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(aboutGrammarPanel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 498, Short.MAX_VALUE)
                .addComponent(jSeparator1, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(aboutLabel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel1, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)
                .addContainerGap())
        );

        // Welcome is the first output tab, and like any other tab it can be closed with a
        // right-click.
        outputPanel.addTab("Welcome", welcomePanel);

        jSplitPane1.setRightComponent(outputPanel);

        // The outer split pane fills this panel in both directions.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jSplitPane1, DEFAULT_SIZE, 528, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jSplitPane1, DEFAULT_SIZE, 585, Short.MAX_VALUE)
        );
    }

    /**
     * Called from GUI
     */
    private void sentenceInputFocusGained(FocusEvent evt) {
        // If the field still shows the placeholder, it is emptied and switched to black plain
        // text. Otherwise the existing sentence is selected so that typing replaces it.
        String text = sentenceInput.getText();
        if (text.equals(_initialSentenceContents)) {
            sentenceInput.setText("");
            sentenceInput.setForeground(Color.BLACK);
            sentenceInput.setFont(_activeSentenceFont);
        }
        else {
            sentenceInput.selectAll();
        }
    }

    /**
     * Called from GUI
     */
    private void sentenceInputActionPerformed(ActionEvent evt) {
        // The text is passed on as it is, with no trimming or emptiness check, and the output pane
        // goes with it.
        _app.rec(sentenceInput.getText(), outputPanel);
    }

    /**
     * Called from GUI
     */
    private void lexiconListMouseClicked(MouseEvent evt) {
        // The click count grows with each quick click, so a double click calls lex once and a
        // triple click calls it once more.
        if (evt.getClickCount() > 1) lex();
    }

    private void sentenceInputFocusLost(FocusEvent evt) {
        // Only an empty field gets the placeholder back; text made only of spaces is kept as
        // typed.
        if (sentenceInput.getText().length() == 0) {
            sentenceInput.setText(_initialSentenceContents);
            sentenceInput.setForeground(Color.lightGray);
            sentenceInput.setFont(_inactiveSentenceFont);
        }
    }

    /**
     * Called from GUI
     */
    private void outputPanelKeyPressed(KeyEvent evt) {
        // The Escape press is marked consumed, and then focus returns to the sentence field with
        // its text selected.
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            evt.consume();
            // move focus to sentence input
            setFocusOnSentenceInput();
        }
    }

    /**
     * Called from GUI
     */
    private void lexiconListKeyPressed(KeyEvent evt) {
        // The Enter press is marked consumed before the current selection is lexed.
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            evt.consume();
            lex();
        }
    }

    /**
     * Called from GUI
     */
    private void outputPanelMouseClicked(MouseEvent evt) {
        // getSelectedIndex returns -1 once every tab, Welcome included, has been closed.
        int index = outputPanel.getSelectedIndex();
        if (index == -1) {
            // no tab selected
            return;
        }

        // Only a single right-button click closes a tab, and the tab it closes is the selected
        // one. Left clicks and double clicks do nothing here.
        if ((evt.getClickCount() == 1) && (evt.getButton() == MouseEvent.BUTTON3)) {
            // right-click closes the selected tab
            outputPanel.remove(index);
        }
    }

    /**
     * Called from GUI
     */
    private void btnTfsMoreActionPerformed(ActionEvent evt) {
        // A new options dialog is built on every click, given a fixed title and shown with the
        // constructor arguments as written.
        OptionsDialog dlg = new OptionsDialog(null, true);
        dlg.setTitle("Gralej Options");
        dlg.setVisible(true);
    }

    /**
     * Called from GUI
     */
    private void chkAppendResultsActionPerformed(ActionEvent evt) {
        // Written straight into the shared options object; this class reads it back only in
        // initOptions.
        _app.options.appendResults = chkAppendResults.isSelected();
    }


    private void chkErrTimeoutActionPerformed(ActionEvent evt) {
        // Ticking the box copies the spinner's current value, and unticking stores 0, the value
        // initOptions reads as off. Example: with the spinner at 4, unticking gives 0 and ticking
        // again gives 4.
        if (chkErrTimeout.isSelected()) {
            _app.options.errMsgTimeOut = (Integer) errSecs.getValue();
        } else {
            _app.options.errMsgTimeOut = 0;
        }
    }

    private void errSecsStateChanged(ChangeEvent evt) {
        // Spinner changes are stored only while the box is ticked. While it is off, the option
        // stays 0 and the spinner value waits for the next tick.
        if (chkErrTimeout.isSelected()) _app.options.errMsgTimeOut = (Integer) errSecs.getValue();
    }

    /**
     * Each Enter/Escape checkbox maps one-to-one onto a boolean option and is written on every
     * click.
     */
    private void chkErrEnterActionPerformed(ActionEvent evt) {
        _app.options.cancelErrMsgOnEnter = chkErrEnter.isSelected();
    }

    private void chkErrEscActionPerformed(ActionEvent evt) {
        _app.options.cancelErrMsgOnEsc = chkErrEsc.isSelected();
    }

    private void chkParseTimeoutActionPerformed(ActionEvent evt) {
        // Same on/off scheme as the error timeout, with interruptSecs as the source of the
        // seconds.
        if (chkParseTimeout.isSelected()) {
            _app.options.parsingTimeOut = (Integer) interruptSecs.getValue();
        } else {
            _app.options.parsingTimeOut = 0;
        }
    }

    /**
     * Same one-to-one mapping, here for interrupting a running parse.
     */
    private void chkInterruptEnterActionPerformed(ActionEvent evt) {
        _app.options.interruptParsingOnEnter = chkInterruptEnter.isSelected();
    }

    private void chkInterruptEscActionPerformed(ActionEvent evt) {
        _app.options.interruptParsingOnEsc = chkInterruptEsc.isSelected();
    }

    private void interruptSecsStateChanged(ChangeEvent evt) {
        if (chkParseTimeout.isSelected()) {
            _app.options.parsingTimeOut = (Integer) interruptSecs.getValue();
        }
    }

    private void chkScrollTabsActionPerformed(ActionEvent evt) {
        // Scroll layout keeps all output tabs on one row with scroll arrows, while wrap layout
        // stacks them in rows. The choice is not stored in the options.
        if (chkScrollTabs.isSelected())
            outputPanel.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        else
            outputPanel.setTabLayoutPolicy(JTabbedPane.WRAP_TAB_LAYOUT);
    }

    private void aboutLabelMouseClicked(MouseEvent evt) {
        // Shows a fixed HTML message in a modal information dialog placed relative to this panel.
        JOptionPane.showMessageDialog(this,
"<html>" +
"<p>Belratia is a Java applet that allows interaction with a precompiled" +
"<br>TRALE grammar." +
"<p><p>The applet uses parts of TRALE, the JAP Prolog interpreter," +
"<br>and Gralej's TFS renderer.</html>",
                "About Belratia...",
                JOptionPane.INFORMATION_MESSAGE);
    }
    
    /**
     * All widget fields below are created in initComponents and kept for the panel's life. jPanel1
     * holds the sentence field, jPanel2 is the Options tab, and jPanel4 to jPanel6 are its three
     * titled groups.
     */
    private JPanel aboutGrammarPanel;
    private JButton btnTfsMore;
    private JCheckBox chkAppendResults;
    private JCheckBox chkAutoExpandTags;
    private JCheckBox chkErrEnter;
    private JCheckBox chkErrEsc;
    private JCheckBox chkErrTimeout;
    private JCheckBox chkInterruptEnter;
    private JCheckBox chkInterruptEsc;
    private JCheckBox chkParseTimeout;
    private JCheckBox chkScrollTabs;
    private JCheckBox chkTfsCompact;
    private JSpinner errSecs;
    private JSpinner interruptSecs;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel aboutLabel;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    private JSplitPane jSplitPane1;
    private JSplitPane jSplitPane2;
    private JTabbedPane lexiconAndOptionsTabPanel;
    private JList lexiconList;
    private JPanel lexiconTab;
    /**
     * The output tab pane handed to AppCore with each sentence or lexicon request. A right-click
     * closes its selected tab.
     */
    private JTabbedPane outputPanel;
    private JTextField sentenceInput;
    private JPanel welcomePanel;
}
