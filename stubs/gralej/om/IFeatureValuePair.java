// Stand-in for the gralej renderer's object model (gralej is served by no package registry).
package gralej.om;

public interface IFeatureValuePair extends IEntity
{
    String feature();
    IEntity value();
    void setFeature(String feat);
    void setValue(IEntity value);
}
