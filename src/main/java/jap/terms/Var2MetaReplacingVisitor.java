/*
 * Builds a copy of the term in result, inside the constructor. Each distinct unbound var becomes a
 * MetaVarTerm numbered from 0 in the order it is first visited, and its attribute values are
 * converted the same way. Meta vars, ground compounds and other terms pass through unchanged, and
 * bound vars are followed to their values. Each non-ground compound is copied once and memoized in
 * _processed, so shared subterms stay shared.
 */
package jap.terms;

import java.util.HashMap;
import java.util.Map;

/**
 * replace vars with meta-vars, e.g. f(_123) becomes f(#0).
 *
 * attribute values of the vars are converted as well.
 */
public class Var2MetaReplacingVisitor extends AbstractTermVisitor
{
    private TermFactory _tf = Terms.getTermFactory();

    public Map<Term,Term> _processed = new HashMap<Term,Term>();

    public int metaIndex;
    public Map<VarTerm,MetaVarTerm> var2meta = new HashMap<VarTerm,MetaVarTerm>();

    /**
     * Carries each visit's output back to its caller, so it must be read right after every accept
     * call.
     */
    public Term result;

    public Var2MetaReplacingVisitor(Term t)
    {
        t.accept(this);
    }

    public void visit(Term t)
    {
        result = t;
    }

    public void visit(MetaVarTerm v)
    {
        result = v;
    }

    public void visit(GroundCompoundTerm t)
    {
        result = t;
    }

    public void visit(VarTerm v)
    {
        Term t = v.deref();
        if (t.isVar())
        {
            v = (VarTerm) t;
            MetaVarTerm m = var2meta.get(v);
            if (m == null)
            {
                // f(X, Y, X) becomes f(#0, #1, #0).
                int index = metaIndex++;
                m = new MetaVarTerm(index, "#" + index);
                // Registered before its attributes are converted, so an attribute value that
                // mentions this var maps to m again.
                var2meta.put(v, m);
                m._atts = processAttributes(v._atts);
            }
            result = m;
        }
        else
            t.accept(this);
    }

    private Attribute processAttributes(Attribute att)
    {
        if (att == null)
            return null;

        Attribute matt = new Attribute(att.name);
        att.value.accept(this);
        matt.value = result;
        matt.next = processAttributes(att.next);
        return matt;
    }

    public void visit(ListTerm t)
    {
        visit((NonGroundCompoundTerm) t);
    }

    public void visit(NonGroundCompoundTerm t)
    {
        result = _processed.get(t);
        if (result != null)
            return;

        // placeholder args; the real ones are set below, after registering the copy
        Term[] args = new Term[t.arity()];
        // A fresh var among the placeholders means the args are not all ground, so per
        // newCompound's contract the factory builds a non-ground compound whose args can be set
        // below.
        args[0] = new VarTerm();
        for (int i = 1; i < t.arity(); i++)
        {
            args[i] = Terms.TRUE;
        }

        CompoundTerm t1 = _tf.newCompound(t.functor(), args);
        // Registered before the args are visited, so a path that leads back to t reuses t1.
        _processed.put(t, t1);

        for (int i = 0; i < t.arity(); i++)
        {
            t.arg(i).accept(this);
            t1.setArg(i, result);
        }

        result = t1;
    }
}
