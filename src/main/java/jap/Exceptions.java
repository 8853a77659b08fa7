/*
 * Runtime exceptions that carry the offending Prolog term. CompiledIsGoal catches NonNumericTerm
 * from arithmetic evaluation and inspects its term to choose between instantiation_error and
 * type_error.
 */
package jap;

import jap.terms.Term;

public class Exceptions
{
    public static class Base extends RuntimeException
    {
        private Term term;

        public Base(Term term)
        {
            this.term = term;
        }

        public Term getTerm()
        {
            return term;
        }
    }

    public static class NonNumericTerm extends Base
    {
        public NonNumericTerm(Term term)
        {
            super(term);
        }
    }

}
