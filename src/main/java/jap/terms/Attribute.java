/*
 * A node in a singly linked chain of name/value pairs that hangs off a variable and is walked
 * through next.
 */
package jap.terms;

import java.io.Serializable;
import java.util.Map;

public class Attribute implements Serializable {
    AtomTerm name;
    Term value;
    Attribute next;

    Attribute(AtomTerm name, Term value) {
	this.name = name;
	this.value = value;
    }

    Attribute(AtomTerm name) {
	this.name = name;
    }

    public AtomTerm getName() {
	return name;
    }

    public Term getValue() {
	return value;
    }

    public void setValue(Term newValue) {
	this.value = newValue;
    }

    public Attribute getNext() {
	return next;
    }

    /**
     * Rebuilds the chain node by node, copying every value with the same varMap so that metavars
     * shared between attributes map to the same new variables.
     */
    public Attribute copy(VarTerm[] varMap, Map<Term, Term> processed) {
	Attribute att = new Attribute(name);
	att.value = value.copy(varMap);
	if (next != null) {
	    att.next = next.copy(varMap, processed);
	}
	return att;
    }

}
