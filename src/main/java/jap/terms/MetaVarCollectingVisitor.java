/*
 * Gathers the distinct metavars of a term in the order first met, including those reached through
 * attribute values.
 */
package jap.terms;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class MetaVarCollectingVisitor extends AbstractTermVisitor {

    public List<MetaVarTerm> vars = new LinkedList<MetaVarTerm>();
    private Set<Term> _processed = new HashSet<Term>();

    public MetaVarCollectingVisitor() {
    }

    public MetaVarCollectingVisitor(Term t) {
	t.accept(this);
    }
 
    @Override
    public void visit(MetaVarTerm t) {
	// _processed keeps each metavar and compound to one visit, so shared subterms and cycles add
	// nothing twice.
	if (_processed.add(t)) {
	    vars.add(t);
	    for (Attribute att=t._atts;att !=null;att = att.next) {
		att.value.accept(this);
	    }
	}
    }

    @Override
    public void visit(CompoundTerm t) {
	if (_processed.add(t)) {
	    processArgs(t);
	}
    }

}
