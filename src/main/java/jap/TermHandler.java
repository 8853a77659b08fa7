/*
 * A callback that receives each term as the parser reads it.
 */
package jap;

import jap.terms.Term;

interface TermHandler {

    void handleReadTerm(Term t);
}
