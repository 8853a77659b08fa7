// Stand-in for the gralej renderer's options dialog (gralej is served by no package registry):
// one row a Config key, a check box for true/false values and a text field for the others.
package gralej.gui;

import gralej.Config;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class OptionsDialog extends JDialog
{
    public OptionsDialog(Frame owner, boolean modal) {
        super(owner, modal);
        final Config cfg = Config.currentConfig();
        JPanel rows = new JPanel(new GridLayout(0, 2, 4, 4));
        // text fields are written back when the dialog is closed
        final Map<String, JTextField> fields = new HashMap<String, JTextField>();
        for (final String key : cfg.keys()) {
            String value = cfg.get(key);
            rows.add(new JLabel(key));
            if (value.equals("true") || value.equals("false")) {
                final JCheckBox chk = new JCheckBox("", cfg.getBool(key));
                chk.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        cfg.set(key, chk.isSelected());
                    }
                });
                rows.add(chk);
            } else {
                JTextField field = new JTextField(value, 30);
                fields.put(key, field);
                rows.add(field);
            }
        }
        JButton close = new JButton("Close");
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (Map.Entry<String, JTextField> f : fields.entrySet()) {
                    cfg.set(f.getKey(), f.getValue().getText());
                }
                dispose();
            }
        });
        getContentPane().add(rows, BorderLayout.CENTER);
        getContentPane().add(close, BorderLayout.SOUTH);
        pack();
    }
}
