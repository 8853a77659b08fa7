// Stand-in for the gralej renderer's object model (gralej is served by no package registry).
package gralej.om;

public interface IAny extends IEntity
{
    String value();
    void setValue(String value);
}
