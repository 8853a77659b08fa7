// Stand-in for the gralej renderer's object model (gralej is served by no package registry).
package gralej.om;

public interface IEntity extends IVisitable
{
    String text();
    boolean isHidden();
    boolean isDifferent();
    void setDifferent(boolean flag);
    boolean isStruckout();
    boolean isMultiline();
    boolean isExpanded();
}
