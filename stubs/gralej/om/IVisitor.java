// Stand-in for the gralej renderer's object model (gralej is served by no package registry).
package gralej.om;

public interface IVisitor
{
    void visit(ITag tag);
    void visit(IAny any);
    void visit(IList list);
    void visit(IType type);
    void visit(ITypedFeatureStructure tfs);
    void visit(IFeatureValuePair featVal);
}
