// Stand-in for the gralej renderer's object model (gralej is served by no package registry).
package gralej.om;

public interface ITag extends IEntity
{
    int number();
    IEntity target();
    void setNumber(int number);
    void setTarget(IEntity target);
}
