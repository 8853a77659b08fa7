/*
 * Stretches every child over the container: each is put at the origin and given the container's
 * size plus its insets, so children overlap. The preferred size is always 400x200, and the minimum
 * size is just the insets.
 */
package belratia;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

class ExpandLayout implements LayoutManager
{
  private int preferredWidth = 0, preferredHeight = 0;

  public ExpandLayout() {}
  public void addLayoutComponent(String name, Component comp) {}
  public void removeLayoutComponent(Component comp) {}
  private void setSize(Container parent)
  {
    // Insets are subtracted here and added back in preferredLayoutSize, so with 5-pixel insets all
    // round the width goes 400 - 10 = 390, then 390 + 10 = 400.
    Insets insets = parent.getInsets();
    preferredWidth = 400 - (insets.left + insets.right);
    preferredHeight = 200 - (insets.top + insets.bottom);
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
    Dimension dim = new Dimension(0,0);
    setSize(parent);
    //Always add the container's insets!
    Insets insets = parent.getInsets();
    // Only the border is required; children add nothing to the minimum.
    dim.width = insets.left + insets.right;
    dim.height = insets.top + insets.bottom;
    return dim;
  }
  
  public void layoutContainer(Container parent)
  {
    //how many components?
    int nComp = parent.getComponentCount();
    Insets insets = parent.getInsets();
    //parent's width:
    int w = insets.left + parent.getWidth() + insets.right;
    int h = insets.top + parent.getHeight() + insets.bottom;

    for (int i=0; i<nComp; i++)
    {
      Component c = parent.getComponent(i);
      c.setLocation(0, 0);
      c.setSize(w,h);
    }
  }
}
