/*
 * Supplies a functor and its argument terms; the debug panel lists such pairs.
 */
package jap;

import jap.terms.Term;

interface FunctorArgs {

    Functor functor();
    
    Term[] args();
}
