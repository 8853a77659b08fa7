/*
 * A compound term that also holds a Code object. Copying the term copies that code against the
 * same variable array, so the code's variables line up with the copied term's variables. The
 * second constructor gives the term no arguments.
 */
package jap;

import jap.terms.AtomTerm;
import jap.terms.NonGroundCompoundTerm;
import jap.terms.Term;
import jap.terms.Terms;
import jap.terms.VarTerm;

import java.util.Map;

/**
 * Compound term that carries compiled code; the code is copied together with the term.
 */
final class CodeTerm extends NonGroundCompoundTerm
{
    Code getCode() { return _code; }

    private Code _code;

    public CodeTerm(AtomTerm functor, Term[] args, Code code)
    {
        super(functor, args);
        _code = code;
    }

    public CodeTerm(AtomTerm functor, Code code)
    {
        super(functor, Terms.EMPTY_TERM_ARRAY);
        _code = code;
    }

    protected NonGroundCompoundTerm newInstance()
    {
        return new CodeTerm(_functor, null, _code);
    }

    protected Term copy(VarTerm[] vars, Map<Term,Term> processed)
    {
        CodeTerm t = (CodeTerm)super.copy(vars, processed);
        t._code = _code.copy(vars);
        return t;
    }
}
