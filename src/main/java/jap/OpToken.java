package jap;

import tomato.BasicToken;
import tomato.Terminal;

/**
 * OpToken is a token for an operator or punctuation, ie. not a literal int,
 * double, string, functor, atom, etc.
 * 
 */
final class OpToken extends BasicToken
{
    final String functor;
    final boolean isPossibleCompound;
    
    OpToken(Terminal t, String f)
    {
        this(t, f, false);
    }
    
    /**
     * The terminal's string and code go to BasicToken along with f. The two-argument constructor
     * leaves isPossibleCompound false.
     */
    OpToken(Terminal t, String f, boolean isPossibleCompound)
    {
        super(t.string(), f, t.code());
        this.functor = f;
        this.isPossibleCompound = isPossibleCompound;
    }
}
