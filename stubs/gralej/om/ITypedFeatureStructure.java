// Stand-in for the gralej renderer's object model (gralej is served by no package registry).
package gralej.om;

import java.util.List;

public interface ITypedFeatureStructure extends IEntity
{
    IType type();
    List<IFeatureValuePair> featureValuePairs();
    boolean isSpecies();
    void setType(IType type);
    void addFeatureValue(IFeatureValuePair featVal);
    void clear();
}
