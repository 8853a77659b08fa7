package jap;

import jap.terms.Attribute;
import jap.terms.Term;
import jap.terms.VarTerm;

import java.awt.Dialog;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * A dialog displaying the term graph structure as a tree.
 */
public class TermViewer extends JDialog {
	private Term _t;

	/**
	 * TreeNode interface to term. Also tries to handle attributed variables... Not
	 * fully implemented yet!
	 */
	private static final class TermTreeNode implements TreeNode {
		private Term _t;
		private TermTreeNode _parent;
		private TermTreeNode[] _children;
		private String _s;

		TermTreeNode(Term t) {
			this(t, null, null);
		}

		TermTreeNode(Term t, TermTreeNode parent, int pos) {
			this(t, parent, "" + pos);
		}

		TermTreeNode(Term t, TermTreeNode parent, String label) {
			// Dereference first so the node shows the bound value, and getChildCount below sees
			// the real term rather than a variable chain.
			_t = t.deref();
			_parent = parent;
			// Sized by getChildCount, which reads _t, so _t must be set first; the entries stay
			// null until getChildAt creates them.
			_children = new TermTreeNode[getChildCount()];
			// Lists are tested before compounds so a list is labelled by its full text instead of
			// functor/arity.
			if (_t.isList()) {
				_s = _t.toString();
			} else if (_t.isCompound())
				_s = _t.functor().toString() + "/" + _t.arity();
			else if (_t.isAttVar()) {
				// An attributed variable is labelled by its id and attribute count, e.g. "_12{2}"
				// for two attributes.
				_s = "_" + ((VarTerm) _t).id + "{" + ((VarTerm) _t).getAttributeCount() + "}";
			} else {
				_s = _t.toString();
			}
			// The label is the argument position or the attribute name, e.g. "0: foo/2".
			if (label != null)
				_s = label + ": " + _s;
		}

		/**
		 * Returns the child TreeNode at index i, creating it on first access.
		 * 
		 * @param i position of node
		 * @return the child node
		 */
		public TreeNode getChildAt(int i) {
			if (_children[i] == null) {
				if (_t.isCompound())
					_children[i] = new TermTreeNode(_t.arg(i), this, i);
				else {
					// getChildCount is nonzero only for compounds and attributed variables, so
					// this branch is always an attributed variable. Walk the chain i steps to
					// reach attribute i.
					Attribute att = ((VarTerm) _t).getAttributes();
					for (int j = 0; j < i; j++)
						att = att.getNext();
					_children[i] = new TermTreeNode(att.getValue(), this, att.getName().toString());
				}
			}
			return _children[i];
		}

		/**
		 * Returns the number of children.
		 */
		public int getChildCount() {
			if (_t.isCompound())
				return _t.arity();
			else if (_t.isAttVar()) {
				return ((VarTerm) _t).getAttributeCount();
			} else
				return 0;
		}

		/**
		 * Returns the parent node, or null if there isn't one.
		 * 
		 * @return a TreeNode
		 */
		public TreeNode getParent() {
			return _parent;
		}

		/**
		 * Returns the index of child in this node.
		 */
		public int getIndex(TreeNode node) {
			// Compares terms by identity; if two arguments are the same term, the first position
			// is returned. Attribute children are never found.
			Term t1 = ((TermTreeNode) node)._t;
			if (!_t.isCompound())
				return -1;
			for (int i = 0; i < _children.length; i++)
				if (_children[i]._t == t1)
					return i;
			return -1;
		}

		/**
		 * Returns whether this node can have children or not.
		 */
		public boolean getAllowsChildren() {
			// A node allows children only if it has at least one.
			return _children.length > 0;
		}

		/**
		 * Returns whether this node is a leaf or not.
		 */
		public boolean isLeaf() {
			return _children.length == 0;
		}

		/**
		 * Returns an Enumeration over child nodes.
		 */
		public Enumeration children() {
			return new Enumeration() {
				int pos;

				public boolean hasMoreElements() {
					return pos < _children.length;
				}

				public Object nextElement() {
					// Children are created lazily through getChildAt as the enumeration advances.
					return getChildAt(pos++);
				}
			};
		}

		/**
		 * Returns a string representation of this node.
		 * 
		 * @return a String
		 */
		public String toString() {
			return _s;
		}
	}

	/** Creates new form */
	public TermViewer(Dialog owner, Term t) {
		// Non-modal, so the owner dialog stays usable while the tree is shown.
		super(owner, false /* not modal */);
		_t = t;
		initComponents();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		jScrollPane1 = new JScrollPane();
		jTree1 = new JTree();
		// The viewer is disposed on close, not hidden.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jScrollPane1.setBorder(null);
		jTree1.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		// The root node has no parent and no position label.
		jTree1.setModel(new DefaultTreeModel(new TermTreeNode(_t)));
		jScrollPane1.setViewportView(jTree1);
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jScrollPane1,
						GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE));
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jScrollPane1,
						GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE));
		pack();
	}

	private JScrollPane jScrollPane1;
	private JTree jTree1;

}
