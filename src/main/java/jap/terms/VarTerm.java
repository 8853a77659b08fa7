package jap.terms;

import java.util.Map;

/** A Prolog logic variable */
public class VarTerm extends Term {

    Attribute _atts;

    public VarTerm() {
        super((byte) 1);
    }

    @Override
    public boolean isAttVar() {
        return (_atts != null);
    }

    @Override
    public int hashCode() {
        return id;
    }

    /**
    * Returns the attributes bound to this variable.
    */
    public Attribute getAttributes() {
        return _atts;
    }

    /**
     * Counts the attribute chain. The result is 0 when there are no attributes.
     */
    public int getAttributeCount() {
        int i = 0;
        for (Attribute att = _atts; att != null; att = att.next)
            i++;
        return i;
    }

    /**
    * Sets the attributes.
    * @param atts the new attributes to be set.
    */
    public void setAttributes(Attribute atts) {
        _atts = atts;
    }

    /**
    * Returns an attribute identified by 'key'. If it does not
    * exists a new attribute will create and added to this attributed
    * variable.
    */
    public Attribute getAttribute(AtomTerm key) {
        Attribute att = findAttribute(key);

        if (att == null) {
            att = new Attribute(key);
            // New attributes are put at the head, so the newest key is found first.
            att.next = _atts;
            _atts = att;
        }
        return att;
    }

    /**
    * Returns an attribute identified by 'key' or null if it does not exists.
    */
    public Attribute findAttribute(AtomTerm key) {
        for (Attribute att = _atts; att != null; att = att.next) {
            // Keys are compared by identity, so the same atom instance has to be passed.
            if (att.name == key)
                return att;
        }
        return null; // not found
    }

    /**
    * Adds an attribute to this attributed variable. If an attribute identified in 'key' already exists,
    * then it will be replaced.
    */
    public void putAttribute(AtomTerm key, Term value) {
        if (value != null) {
            Attribute att = findAttribute(key);
            if (att == null) {
                att = new Attribute(key);
                att.next = _atts;
                _atts = att;
            }
            att.setValue(value);
        } else { // remove
            // A null value removes the first attribute with this key. If the key is absent,
            // nothing changes.
            Attribute prev = null;
            for (Attribute curr = _atts; curr != null; curr = curr.next) {
                if (curr.name == key) {
                    if (prev != null) {
                        prev.next = curr.next;
                    } else {
                        _atts = curr.next;
                    }
                    return;
                }
                prev = curr;
            }
        }
    }

    @Override
    public boolean unify(Term other, VarStack bound) {
        // An unbound variable refers to itself. Unifying it with itself leaves it unbound and adds
        // nothing to the trail.
        if (_ref == this) {
            other = other.deref();
            if (this != other) {
                _ref = other;
                bound.push(this);
            }
            return true;
        } else {
            return deref().unify(other, bound);
        }
    }


    @Override
    public boolean unifyNonvar(Term other, VarStack bound) {
        // Unlike unify, other is stored as given, without dereferencing it first.
        if (_ref == this) {
            _ref = other;
            bound.push(this);
            return true;
        }
        else
            return deref().unifyNonvar(other, bound);
    }

    @Override
    public boolean isBound() {
        return _ref != this;
    }

    @Override
    public boolean isGround() {
        Term t = deref();
        // A chain that ends in an unbound variable is not ground.
        return t.type != TT_VAR && t.isGround();
    }

    @Override
    protected Term copy(VarTerm[] varMap, Map<Term, Term> processed) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void bind(Term term) {
        _ref = term;
    }

    @Override
    public void unbind() {
        _ref = this;
    }

    @Override
    public final Term deref() {
        // Follows the _ref chain to the first term that refers to itself. An unbound variable
        // returns itself, and X to Y to unbound Y returns Y.
        Term t = _ref;
        for (Term tt = t._ref; t != tt; tt = tt._ref)
            t = tt;
        return t;
    }

    @Override
    public Term ref() {
        return _ref;
    }

    @Override
    public void reset() {
        _ref = this;
    }

    @Override
    public void accept(TermVisitor v) {
        v.visit(this);
    }
}
