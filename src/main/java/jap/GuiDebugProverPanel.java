/*
 * Swing panel for a tracing debugger: a call stack list of functors beside a list of the selected
 * frame's dereferenced arguments, Step In, Step Over and Continue buttons whose actions the caller
 * supplies, a state label, and a button opening a breakpoints dialog. The caller passes frames
 * with setCallData and then a state with setState. Selecting a frame refills the arguments list,
 * and Enter or a double click there opens one term viewer for each selected argument. The
 * breakpoint and predicate sets are passed by reference to the breakpoints panel, so that panel
 * and the caller see the same set objects.
 */
package jap;

import jap.terms.Term;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.SortedSet;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A panel showing a prolog call stack (to be used for tracing or debugging)
 * including the arguments of all stack frames.
 *
 * TODO: Currently some other interaction forwarding has to be set up
 * to make this panel react in usable way to input events.
 *
 */
public class GuiDebugProverPanel extends JPanel {

    /**
     * Frames last passed to setCallData; position i belongs to row i of the call stack list, which
     * the selection handler relies on.
     */
    private List<FunctorArgs> _callData;
    
    /**
     * Model of the call stack list, fetched once initComponents has created the list; its rows are
     * Functor objects.
     */
    private DefaultListModel _callStackModel;

    /**
     * Model of the arguments list; its rows are the dereferenced terms of the selected frame.
     */
    private DefaultListModel _argsModel;

    /**
     * Handed to the breakpoints panel when its dialog is first built; this class does not read it.
     */
    private SortedSet<String> _breakpoints;
    
    private SortedSet<String> _predicates;

    /**
     * Look-and-feel class that initLaF installs unless it is already the current one.
     */
    private static final String _lafClassName = "com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel";

    /**
     * Breakpoints dialog, built on the first button press and then reused.
     */
    JDialog _bps;

    /**
     * Creates a new debug panel.
     */
    public GuiDebugProverPanel(ActionListener skipHandler,
                               ActionListener creepHandler,
                               ActionListener continueHandler,
                               SortedSet<String> breakpoints,
                               SortedSet<String> predicates) {
        _breakpoints = breakpoints;
        _predicates = predicates;
        // initLaF runs before initComponents because Swing components take their UI from the look
        // and feel that is current when they are created.
        initLaF();
        initComponents();
        // The button actions come from the caller; this panel only places the buttons.
        _bSkip.addActionListener(skipHandler);
        _bCreep.addActionListener(creepHandler);
        _bContinue.addActionListener(continueHandler);
        // These casts hold because initComponents installs DefaultListModel instances on both
        // lists.
        _callStackModel = (DefaultListModel) _lsCallStack.getModel();
        _argsModel = (DefaultListModel) _lsArgs.getModel();
    }
    
    /**
     * Changes the global UIManager look and feel, which affects components created afterwards; any
     * failure leaves the current look and feel in place.
     */
    private void initLaF() {
        try {
            LookAndFeel laf = UIManager.getLookAndFeel();
            if (laf != null &&
                _lafClassName.equals(laf.getClass().getName())) {
                return; // nimbus already
            }
            UIManager.setLookAndFeel(_lafClassName);
        } catch (Exception ex) {
            // ignore
        }
    }

    
    /**
     * Shows the specified call stack.
     *
     * If this is invoked with non-null data,
     * {@linkplain #setState(String)} has to
     * be called subsequently.
     * 
     * @param callData the call stack to be shown.
     */
    public void setCallData(List<FunctorArgs> callData) {
        // Each row shows the functor's toString, e.g. student/2.
        _callData = callData;
        _callStackModel.clear();
        for (FunctorArgs fa : _callData) {
            _callStackModel.addElement(fa.functor());
        }
        // Selecting the top frame makes the selection handler fill the arguments list; with no
        // frames the index is out of range, so nothing is selected.
        _lsCallStack.setSelectedIndex(0);
    }
    
    /**
     * Sets the specified text to be shown as state name.
     * @param state the text to be shown.
     */
    public void setState(String state) {
        _lbState.setText(state);
        // UNDO is shown in red, every other state in black.
        if ("UNDO".equals(state)) {
            _lbState.setForeground(Color.RED);
        } else {
            _lbState.setForeground(Color.BLACK);
        }
    }
    
    /**
     * This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        _lsCallStack = new JList<>();
        jScrollPane2 = new JScrollPane();
        _lsArgs = new JList<>();
        _bSkip = new JButton();
        _bCreep = new JButton();
        _lbState = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        _bContinue = new JButton();
        _bBreakpoints = new JButton();

        // Selection events are forwarded to _lsCallStackValueChanged, which refills the arguments
        // list.
        _lsCallStack.setModel(new DefaultListModel<Functor>());
        // Single selection, because the handler reads only one index.
        _lsCallStack.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _lsCallStack.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                GuiDebugProverPanel.this._lsCallStackValueChanged(evt);
            }
        });
        jScrollPane1.setViewportView(_lsCallStack);

        _lsArgs.setModel(new DefaultListModel<Term>());
        // Mouse clicks and Enter on the arguments list both lead to showSelectedTerms.
        _lsArgs.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                GuiDebugProverPanel.this._lsArgsMouseClicked(evt);
            }
        });
        _lsArgs.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                GuiDebugProverPanel.this._lsArgsKeyReleased(evt);
            }
        });
        jScrollPane2.setViewportView(_lsArgs);

        // Each button gets a mnemonic key: o for Step Over, i for Step In, c for Continue and b
        // for Breakpoints.
        _bSkip.setMnemonic('o');
        _bSkip.setText("Step Over"); // NOI18N

        _bCreep.setMnemonic('i');
        _bCreep.setText("Step In"); // NOI18N

        _lbState.setText("jLabel1"); // NOI18N

        jLabel2.setText("Call Stack"); // NOI18N

        jLabel3.setText("Arguments"); // NOI18N

        _bContinue.setMnemonic('c');
        _bContinue.setText("Continue"); // NOI18N

        _bBreakpoints.setMnemonic('b');
        _bBreakpoints.setText("Breakpoints..."); // NOI18N
        _bBreakpoints.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                GuiDebugProverPanel.this._bBreakpointsActionPerformed(evt);
            }
        });

        // Horizontally the call stack column prefers 247 pixels and stretches, the arguments
        // column keeps 311, and the buttons form one row with a stretchable gap of 125 pixels or
        // more that pushes the state label to the right edge.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel2)
                            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 247, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel3)
                            .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 311, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(_bCreep)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(_bSkip)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(_bContinue)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(_bBreakpoints)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 125, Short.MAX_VALUE)
                        .addComponent(_lbState)))
                .addContainerGap())
        );

        // Step In and Step Over are given the same width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {_bCreep, _bSkip});

        // Vertically both lists share one row, each preferring 213 pixels and stretching, with the
        // labels and the button row aligned on their baselines.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(jLabel2))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 213, Short.MAX_VALUE)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 213, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(_bCreep)
                    .addComponent(_bSkip)
                    .addComponent(_lbState)
                    .addComponent(_bContinue)
                    .addComponent(_bBreakpoints))
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    private void _lsCallStackValueChanged(ListSelectionEvent evt) {//GEN-FIRST:event__lsCallStackValueChanged
        // Intermediate events while the selection is still changing are ignored, so the list is
        // refilled once per change.
        if (evt.getValueIsAdjusting())
            return;
        int i = _lsCallStack.getSelectedIndex();
        // The arguments of the previous selection go first, also when nothing is selected now.
        _argsModel.clear();
        // -1 means nothing is selected; the size check covers a row that has no matching frame in
        // _callData.
        if (i == -1 || i >= _callData.size())
            return;

        Term[] args = _callData.get(i).args();
        // A frame whose args are null leaves the list empty; dereferencing shows bound variables
        // by their values.
        if (args != null) {
            for (Term arg : args) {
                _argsModel.addElement(arg.deref());
            }
        }
    }//GEN-LAST:event__lsCallStackValueChanged

    /**
     * Each selected argument gets its own TermViewer, titled with the term's text.
     */
    private void showSelectedTerms() {
        for (Object val : _lsArgs.getSelectedValues()) {
            Term t = (Term) val;
            TermViewer tv = new TermViewer(getOwnerDialog(), t);
            tv.setTitle(t.toString());
            tv.setVisible(true);
        }
    }

    /**
     * Walks up the parent chain to the nearest enclosing Dialog, which then owns the viewers;
     * returns null when the panel is not inside a Dialog.
     */
    private Dialog getOwnerDialog () {
        for (Container p = this.getParent(); p != null; p = p.getParent()) {
            if (p instanceof Dialog)
                return (Dialog) p;
        }
        return null;
    }

    private void _lsArgsKeyReleased(KeyEvent evt) {//GEN-FIRST:event__lsArgsKeyReleased
        if (evt.getKeyCode() == KeyEvent.VK_ENTER)
            showSelectedTerms();
    }//GEN-LAST:event__lsArgsKeyReleased

    private void _lsArgsMouseClicked(MouseEvent evt) {//GEN-FIRST:event__lsArgsMouseClicked
        // A click count of two or more opens the viewers; single clicks only change the selection.
        if (evt.getClickCount() >= 2)
            showSelectedTerms();
    }//GEN-LAST:event__lsArgsMouseClicked

    private void _bBreakpointsActionPerformed(ActionEvent evt) {//GEN-FIRST:event__bBreakpointsActionPerformed
        // The dialog is created once, owned by this panel's window, and hidden rather than
        // disposed on close, so later presses show the same breakpoints panel; being non-modal, it
        // leaves the debugger's other windows usable.
        if (_bps == null) {
            _bps = new JDialog(SwingUtilities.getWindowAncestor(this));
            _bps.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            _bps.setTitle("Breakpoints");
            _bps.setModal(false);
            _bps.setContentPane(new GuiBreakpointsPanel(_breakpoints,
                                                        _predicates));
            _bps.pack();
        }
        _bps.setVisible(true);
    }//GEN-LAST:event__bBreakpointsActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton _bContinue;
    private JButton _bCreep;
    private JButton _bSkip;
    private JLabel _lbState;
    /**
     * Holds Term rows for the selected frame.
     */
    private JList _lsArgs;
    /**
     * Holds Functor rows, one for each frame in _callData.
     */
    private JList _lsCallStack;
    private JButton _bBreakpoints;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    // End of variables declaration//GEN-END:variables
}
