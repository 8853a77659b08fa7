/*
 * Converts a term tree into a read-only entity tree: $VAR, $MGST and $ATOM terms become tags,
 * typed structures and plain values, ne_list/e_list chains become lists, and other compounds or
 * atoms become typed feature structures. adapt first converts each reentrancy value into the
 * _reents table, then the main tree, and tags look up their targets there only when asked.
 * Children are converted lazily when read, and every setter throws UnsupportedOperationException.
 */
package belratia;

import gralej.om.IAny;
import gralej.om.IEntity;
import gralej.om.IFeatureValuePair;
import gralej.om.IList;
import gralej.om.ITag;
import gralej.om.IType;
import gralej.om.ITypedFeatureStructure;
import gralej.om.IVisitor;

import jap.terms.AtomTerm;
import jap.terms.Term;
import jap.terms.Terms;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * An utility class for converting term trees (represented by Term
 * objects) to entity trees (represented by IEntity objects).
 */
class GralejEntityAdapter
{
  /**
   * Converted reentrancy values, indexed by tag number; a Tag numbered n reads entry n, so n must
   * be below the number of entries adapt filled in.
   */
  IEntity[] _reents;
  
  static IEntity adapt(Term t)
  {
    // The term's first argument is the tree to show, its second holds the reentrancy bindings; the
    // value of binding i is the second argument of its i-th argument.
    Term initialTree = t.arg(0);
    Term vars = t.arg(1);
    GralejEntityAdapter adapter = new GralejEntityAdapter();
    int count = vars.arity();
    adapter._reents = new IEntity[count];
    // Tags built here read this table only when target() is called, so bindings may refer to each
    // other.
    for (int i = 0; i < count; i++) {
      adapter._reents[i] =
	adapter.forTerm(vars.arg(i).arg(1));
    }
    return adapter.forTerm(initialTree);
  }

  @SuppressWarnings("serial")
  static class UnknownTermTypeException extends RuntimeException
  {
    Term _t;

    UnknownTermTypeException(Term t)
    {
      super(t.toString());
      _t = t;
    }

    Term getTerm()
    {
      return _t;
    }
  }

  static abstract class Entity implements IEntity
  {
    public boolean isHidden()
    { return false; }
    public boolean isDifferent()
    { return false; }
    public void setDifferent(boolean flag)
    { throw new UnsupportedOperationException(); }
    public boolean isStruckout()
    { return false; }
    public boolean isMultiline()
    { return false; }
    public boolean isExpanded()
    { return false; }
  }

  static abstract class Tag extends Entity implements ITag {}
  static abstract class Any extends Entity implements IAny {}
  static abstract class Lst extends Entity implements IList {}
  static abstract class Type extends Entity implements IType {}
  static abstract class TFS extends Entity implements ITypedFeatureStructure {}
  static abstract class FVal extends Entity implements IFeatureValuePair {}

  Tag newTag(final int n)
  {
    return new Tag()
    {
      public void accept(IVisitor v)
      { v.visit(this); }
      public int number()
      { return n; }
      public IEntity target()
      { return _reents[n]; }
      public void setNumber(int number)
      { throw new UnsupportedOperationException(); }
      public void setTarget(IEntity target)
      { throw new UnsupportedOperationException(); }
      public String text()
      { return "#" + n; }
    };
  }

  Any newAny(final String s)
  {
    return new Any()
    {
      public void accept(IVisitor v)
      { v.visit(this); }
      public String value()
      { return s; }
      public void setValue(String value)
      { throw new UnsupportedOperationException(); }
      public String text()
      { return s; }
    };
  }
  
  TFS newTFS(final Term t)
  {
    // The type and the structure both take their name from the term's functor, so a structure's
    // name always equals its type's name.
    final IType type = new Type()
    {
      public void accept(IVisitor v)
      { v.visit(this); }
      public String typeName()
      { return t.functor().sval(); }
      public void setTypeName(String typeName)
      { throw new UnsupportedOperationException(); }
      public String text()
      { return this.typeName(); }
    };
    return new TFS()
    {
      public void accept(IVisitor v)
      { v.visit(this); }
      public String typeName()
      { return t.functor().sval(); }
      public IType type()
      { return type; }
      // Each argument of the term is taken as a feature-value pair, and a new pair wrapper is
      // built on every get.
      public List<IFeatureValuePair> featureValuePairs()
      { return new AbstractList<IFeatureValuePair>()
	  {
	    @Override
	    public IFeatureValuePair get(int index)
	    { return newFVal(t.arg(index)); }
	    
	    @Override
	    public int size()
	    { return t.arity(); }
	  };
      }
      public boolean isSpecies()
      { return t.arity() == 0; }
      public void setType(IType type)
      { throw new UnsupportedOperationException(); }
      public void addFeatureValue(IFeatureValuePair featVal)
      { throw new UnsupportedOperationException(); }
      public void clear()
      { throw new UnsupportedOperationException(); }
      public String text()
      { return "[" + this.typeName() + "]"; }
    };
  }

  FVal newFVal(final Term fv)
  {
    return new FVal()
    {
      // Converted value, built on the first call to value() from the pair term's second argument;
      // its first argument supplies the feature name.
      IEntity _value;

      public void accept(IVisitor v)
      { v.visit(this); }
      public String feature()
      { return fv.arg(0).sval(); }
      public IEntity value()
      {
	if (_value == null) {
	  _value = forTerm(fv.arg(1));
	}
	return _value;
      }
      public void setFeature(String feat)
      { throw new UnsupportedOperationException(); }
      public void setValue(IEntity value)
      { throw new UnsupportedOperationException(); }
      public String text()
      { return this.feature() + " : " + this.value().text(); }
    };
  }

  Lst newLst(final List<Term> lst)
  {
    return new Lst()
    {
      public void accept(IVisitor v)
      { v.visit(this); }
      public Iterable<IEntity> elements()
      { return new Iterable<IEntity>() {
	  public Iterator<IEntity> iterator()
	  { return new Iterator<IEntity>()
	    {
	      Iterator<Term> it = lst.iterator();
	      public boolean hasNext()
	      { return it.hasNext(); }
	      public IEntity next()
	      { return forTerm(it.next()); }
	      public void remove()
	      { throw new UnsupportedOperationException(); }
	    };
	  }
	};
      }
      public IEntity tail()
      { return null; }
      public void setTail(IEntity tail)
      { throw new UnsupportedOperationException(); }
      public void append(IEntity element)
      { throw new UnsupportedOperationException(); }
      public void clear()
      { throw new UnsupportedOperationException(); }
      public String text()
      {
	StringBuilder sb = new StringBuilder().append("<");
	boolean comma = false;
	for (IEntity ent : this.elements()) {
	  if (comma)
	    sb.append(", ");
	  else
	    comma = true;
	  sb.append(ent.text());
	}
	return sb.append(">").toString();
      }
    };
  }
  
  private static final AtomTerm _VAR       = Terms.atom("$VAR");
  private static final AtomTerm _MGST      = Terms.atom("$MGST");
  private static final AtomTerm _ATOM      = Terms.atom("$ATOM");
  private static final AtomTerm _NE_LIST   = Terms.atom("ne_list");
  private static final AtomTerm _E_LIST    = Terms.atom("e_list");
  private static final AtomTerm _HD        = Terms.atom("hd");
  private static final AtomTerm _TL        = Terms.atom("tl");

  /**
   * The functor checks use ==, so they match only when the functor is the same AtomTerm object as
   * the constants above.
   */
  IEntity forTerm(Term t)
  {
    if (t.isCompound()) {
      if (t.arity() == 1) {
	if (t.functor() == _VAR) {
	  return newTag(t.arg(0).ival());
	}
	else if (t.functor() == _MGST) {
	  return newTFS(t.arg(0));
	}
	else if (t.functor() == _ATOM) {
	  return newAny(t.arg(0).sval());
	}
      }
      else if (t.arity() == 2
	       && t.functor() == _NE_LIST) {
	// Walks the ne_list chain, collecting each hd element and following each tl rest. For
	// ne_list(p(hd,a), p(tl,ne_list(p(hd,b), p(tl,e_list)))) the loop collects a and b and stops
	// at e_list.
	List<Term> ll = new LinkedList<Term>();
	Term lst = t;
	while (true) {
	  // A cell without the hd/tl pairs discards the collected elements (ll becomes null), so the
	  // term is shown as a typed structure instead.
	  if (lst.arg(0).arg(0) == _HD
	      && lst.arg(1).arg(0) == _TL
	      ) {
	    Term hd = lst.arg(0).arg(1);
	    ll.add(hd);
	    lst = lst.arg(1).arg(1);
	    if (lst.isCompound()
		&& lst.functor() == _NE_LIST
		&& lst.arity() == 2)
	      continue;
	  }
	  else
	    ll = null;
	  break;
	}
	if (ll != null) {
	  // Only an e_list end or a $VAR tail yields a list; a $VAR tail is kept as the last element
	  // and becomes a tag when iterated. Any other end falls through to a typed structure.
	  if (lst.isAtom() && lst == _E_LIST)
	    return newLst(ll);
	  else if (lst.isCompound()
		   && lst.arity() == 1
		   && lst.functor() == _VAR) {
	    ll.add(lst);
	    return newLst(ll);
	  }
	}
      }
      return newTFS(t);
    }
    else if (t.isAtom()) {
      // The atom e_list is the empty list; any other atom becomes a structure with no features,
      // which isSpecies reports as a species.
      if (t == _E_LIST)
	return newLst(Collections.<Term>emptyList());
      else
	return newTFS(t);
    }
    else
      throw new UnknownTermTypeException(t);
  }
}
