/*
 * A variable carrying a fixed name returned by name().
 */
package jap.terms;

public class NamedVarTerm extends VarTerm {

    private String _name;

    public NamedVarTerm(String name) {
	_name = name;
    }

    @Override
    public String name() {
	return _name;
    }

    @Override
    public void accept(TermVisitor v) {
	v.visit(this);
    }
}
