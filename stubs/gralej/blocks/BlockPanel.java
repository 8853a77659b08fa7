// Stand-in for the gralej renderer's BlockPanel (gralej is served by no package registry): shows
// a feature structure as indented text in a monospaced text area instead of drawn blocks.
package gralej.blocks;

import gralej.Config;
import gralej.om.IAny;
import gralej.om.IEntity;
import gralej.om.IFeatureValuePair;
import gralej.om.IList;
import gralej.om.ITag;
import gralej.om.IType;
import gralej.om.ITypedFeatureStructure;
import gralej.om.IVisitable;
import gralej.om.IVisitor;

import java.awt.Font;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class BlockPanel
{
    private final JScrollPane _ui;

    public BlockPanel(IVisitable model) {
        Renderer r = new Renderer();
        model.accept(r);
        JTextArea text = new JTextArea(r._sb.toString());
        text.setEditable(false);
        text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        _ui = new JScrollPane(text);
    }

    public JComponent getUI() {
        return _ui;
    }

    /**
     * Writes the structure: [type, feature value, ...] on one line when compact, else one feature
     * a line, indented; tags as #n followed by their value where it is shown.
     */
    private static class Renderer implements IVisitor
    {
        final StringBuilder _sb = new StringBuilder();
        final boolean _compact = Config.currentConfig().getBool("block.layout.avm.compact");
        final boolean _autoExpand = Config.currentConfig().getBool("behavior.autoexpandtags");
        final Set<Integer> _shown = new HashSet<Integer>();
        final Set<Integer> _expanding = new HashSet<Integer>();
        int _indent;

        public void visit(ITag tag) {
            int n = tag.number();
            _sb.append('#').append(n);
            if (_expanding.contains(n) || !(_autoExpand || _shown.add(n))) return;
            IEntity target = tag.target();
            if (target == null) return;
            _expanding.add(n);
            _sb.append(' ');
            target.accept(this);
            _expanding.remove(n);
        }

        public void visit(IAny any) {
            _sb.append(any.value());
        }

        public void visit(IList list) {
            _sb.append('<');
            String sep = "";
            for (IEntity e : list.elements()) {
                _sb.append(sep);
                e.accept(this);
                sep = ", ";
            }
            if (list.tail() != null) {
                _sb.append(" | ");
                list.tail().accept(this);
            }
            _sb.append('>');
        }

        public void visit(IType type) {
            _sb.append(type.typeName());
        }

        public void visit(ITypedFeatureStructure tfs) {
            if (tfs.featureValuePairs().isEmpty()) {
                tfs.type().accept(this);
                return;
            }
            _sb.append('[');
            tfs.type().accept(this);
            _indent += 2;
            for (IFeatureValuePair fv : tfs.featureValuePairs()) {
                if (_compact) {
                    _sb.append(", ");
                } else {
                    _sb.append('\n');
                    for (int i = 0; i < _indent; i++) _sb.append(' ');
                }
                fv.accept(this);
            }
            _indent -= 2;
            _sb.append(']');
        }

        public void visit(IFeatureValuePair fv) {
            _sb.append(fv.feature()).append(' ');
            fv.value().accept(this);
        }
    }
}
