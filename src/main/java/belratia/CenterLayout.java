/*
 * Centers a container's single child at its preferred size, while reporting the child's current
 * size plus the container's insets as both preferred and minimum size. preferredLayoutSize
 * refreshes the shared size fields from the child before reading them, and a second child makes it
 * throw.
 */
package belratia;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

class CenterLayout implements LayoutManager
{
  /**
   * Last child size seen by setSize; with no children they keep their earlier values.
   */
  private int preferredWidth = 0, preferredHeight = 0;

  public CenterLayout() {}
  public void addLayoutComponent(String name, Component comp) {}
  public void removeLayoutComponent(Component comp) {}
  private void setSize(Container parent)
  {
    int nComps = parent.getComponentCount();
    if (nComps == 0)
      return;
    if (nComps > 1)
      throw new RuntimeException("can layout only only one component");
    Component c = parent.getComponent(0);
    preferredWidth = c.getWidth();
    preferredHeight = c.getHeight();    
  }
  public Dimension preferredLayoutSize(Container parent)
  {
    Dimension dim = new Dimension(0,0);
    setSize(parent);
    //Always add the container's insets!
    Insets insets = parent.getInsets();
    dim.width = preferredWidth
      + insets.left + insets.right;
    dim.height = preferredHeight
      + insets.top + insets.bottom;
    return dim;
  }
  public Dimension minimumLayoutSize(Container parent)
  {
    return preferredLayoutSize(parent);
  }
  
  public void layoutContainer(Container parent)
  {
    if (parent.getComponentCount() != 1)
      return;
    Component c = parent.getComponent(0);

    //reset to preferred size
    c.setSize(c.getPreferredSize());
    
    //must find in parent in this case
    int x = (int)(parent.getWidth()/2.0 - c.getWidth()/2.0);
    int y = (int)(parent.getHeight()/2.0 - c.getHeight()/2.0);

    c.setLocation(x,y);
  }
}
