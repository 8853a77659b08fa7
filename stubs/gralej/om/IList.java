// Stand-in for the gralej renderer's object model (gralej is served by no package registry).
package gralej.om;

public interface IList extends IEntity
{
    Iterable<IEntity> elements();
    IEntity tail();
    void setTail(IEntity tail);
    void append(IEntity element);
    void clear();
}
