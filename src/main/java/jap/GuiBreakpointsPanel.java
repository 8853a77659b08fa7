/*
 * Shows two lists side by side: the predicates, copied into a list model once at construction, and
 * the breakpoints, whose model is rebuilt from the shared set after every Add or Remove. Both
 * buttons change the breakpoints set in place, and that set belongs to the caller, so its other
 * users see each change at once. Since the models are filled by walking SortedSets, both lists
 * appear in the sets' sort order.
 */
package jap;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.SortedSet;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

/**
 * A panel listing the predicates ("name/arity") and the breakpoints, adding the selected
 * predicates to the breakpoints set it was given and removing the selected breakpoints from it.
 */
public class GuiBreakpointsPanel extends JPanel {

    /**
     * The engine's own set, which the tracers consult.
     */
    private SortedSet<String> _breakpoints;

    /**
     * Read only in the constructor; predicates added to this set later do not appear, because the
     * predicates model is never refilled.
     */
    private SortedSet<String> _predicates;

    /**
     * Mirrors _breakpoints; showBreakpoints refills it so the list keeps the set's order and never
     * shows an entry twice.
     */
    private DefaultListModel<String> _breakpointsModel = new DefaultListModel<String>();

    /**
     * Both sets are kept by reference, not copied; initComponents must run before the models are
     * set because it creates the JLists.
     */
    public GuiBreakpointsPanel(SortedSet<String> breakpoints,
                               SortedSet<String> predicates) {
        _breakpoints = breakpoints;
        _predicates = predicates;
        initComponents();
        DefaultListModel<String> predicatesModel = new DefaultListModel<String>();
        for (String p : _predicates) {
            predicatesModel.addElement(p);
        }
        _lsPredicates.setModel(predicatesModel);
        _lsBreakpoints.setModel(_breakpointsModel);
        showBreakpoints();
    }

    /**
     * Clears and refills rather than adding single rows, so a new breakpoint lands at its sorted
     * place and one already in the set is not listed again.
     */
    private void showBreakpoints() {
        _breakpointsModel.clear();
        for (String bp : _breakpoints) {
            _breakpointsModel.addElement(bp);
        }
    }

    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        _lsPredicates = new JList<String>();
        jScrollPane2 = new JScrollPane();
        _lsBreakpoints = new JList<String>();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        _bAdd = new JButton();
        _bRemove = new JButton();

        jScrollPane1.setViewportView(_lsPredicates);
        jScrollPane2.setViewportView(_lsBreakpoints);

        jLabel1.setText("Predicates"); // NOI18N
        jLabel2.setText("Breakpoints"); // NOI18N

        _bAdd.setMnemonic('a');
        _bAdd.setText("Add"); // NOI18N
        _bAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // With nothing selected this adds nothing; a predicate that is already a
                // breakpoint stays in the set once, since a set ignores duplicates.
                _breakpoints.addAll(_lsPredicates.getSelectedValuesList());
                showBreakpoints();
            }
        });

        _bRemove.setMnemonic('r');
        _bRemove.setText("Remove"); // NOI18N
        _bRemove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Removes by value, so a selected entry that is no longer in the set is simply
                // skipped.
                _breakpoints.removeAll(_lsBreakpoints.getSelectedValuesList());
                showBreakpoints();
            }
        });

        // Two columns, each with a label over a scrolling list over a button; only the lists grow
        // with the panel, from a preferred 200 wide and 213 high, while labels and buttons keep
        // their preferred size.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                    .addComponent(_bAdd))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel2)
                    .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                    .addComponent(_bRemove))
                .addContainerGap()
        );
        // Labels and buttons are aligned on their baselines across the two columns, so each pair
        // lines up even when the texts differ.
        layout.setVerticalGroup(
            layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 213, Short.MAX_VALUE)
                    .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 213, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(_bAdd)
                    .addComponent(_bRemove))
                .addContainerGap()
        );
    }

    // package access: the tests select and click as a user does
    JList<String> _lsPredicates;
    JList<String> _lsBreakpoints;
    JButton _bAdd;
    JButton _bRemove;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
}
