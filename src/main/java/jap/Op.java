/*
 * An operator declaration made of a functor name, a Spec giving fixity and associativity, and a
 * scope between 0 and 1200, all set once by the constructor. compareTo orders declarations by
 * scope, then functor, then Spec. The class is Serializable, so declarations can travel inside
 * serialized engine state.
 */
package jap;

import java.io.Serializable;

/**
 * A Prolog operator declaration.
 * 
 */
public final class Op implements Comparable<Op>,Serializable
{
    private String _functor;
    private Spec _spec;
    private int _scope;
    
    public static enum Associativity
    {
        LEFT, RIGHT, NON
    }
    
    public static enum Fixity
    {
        PREFIX, INFIX, POSTFIX
    }
    
    /**
     * In each name, f marks the operator, x an argument that must bind tighter than it, and y one
     * that may bind equally. A y on the left makes the spec LEFT associative and a y on the right
     * makes it RIGHT; with no y it is NON.
     */
    public static enum Spec
    {
        fx(Associativity.NON, Fixity.PREFIX),
        xf(Associativity.NON, Fixity.POSTFIX),
        xfx(Associativity.NON,Fixity.INFIX),
        yf(Associativity.LEFT,Fixity.POSTFIX),
        fy(Associativity.RIGHT,Fixity.PREFIX),
        yfx(Associativity.LEFT,Fixity.INFIX),
        xfy(Associativity.RIGHT,Fixity.INFIX),
        ;
        
        public final Associativity associativity;
        public final Fixity fixity;
        
        Spec(Associativity assoc, Fixity fix)
        {
            associativity = assoc;
            fixity = fix;
        }
        
        public boolean isPrefix()
        {
            return fixity == Fixity.PREFIX;
        }
        
        public boolean isInfix()
        {
            return fixity == Fixity.INFIX;
        }
        
        public boolean isPostfix()
        {
            return fixity == Fixity.POSTFIX;
        }
        
        public boolean isAssoc()
        {
            return associativity != Associativity.NON;
        }
        
        public boolean isLeftAssoc()
        {
            return associativity == Associativity.LEFT;
        }
        
        public boolean isRightAssoc()
        {
            return associativity == Associativity.RIGHT;
        }
    }
    
    /**
     * Creates a new operator declaration for a functor.
     * @param f the functor, which must not be null or blank
     * @param spec an operator specification
     * @param scope the scope of the operator (0-1200)
     */
    public Op(String f, Spec spec, int scope)
    {
        // Only the functor and scope are validated; spec is stored as given, including null.
        if (f == null || f.trim().isEmpty() || scope < 0 || scope > 1200) {
            throw new IllegalArgumentException();
        }
        _functor = f;
        _spec = spec;
        _scope = scope;
    }
    
    public String functor()
    {
        return _functor;
    }
    
    public Spec spec()
    {
        return _spec;
    }
    
    public int scope()
    {
        return _scope;
    }

    @Override
    public int compareTo(Op that)
    {
        // Subtraction cannot overflow because scopes stay within 0..1200. Ties fall to the functor
        // string and then to Spec declaration order, fx first and xfy last; e.g. op(200,xfy,^)
        // sorts before op(500,yfx,+).
        int s = this._scope - that._scope;
        if (s!=0) return s;
        s = this._functor.compareTo(that._functor);
        if (s!=0) return s;
        return this._spec.compareTo(that._spec);
    }
    
    @Override
    public String toString()
    {
        // Produces text such as "op(500,yfx,+)", with the scope first and the functor last.
        return "op(" + _scope + "," + _spec + "," + _functor + ")";
    }
}
