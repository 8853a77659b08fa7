/*
 * Carries a Prolog term; its text serves as the message.
 */
package jap;

import jap.terms.Term;

public class PrologException extends PrologExceptionBase {

	PrologException() {
	}

	PrologException(Term exceptionTerm) {
		message(exceptionTerm.toString()).term(exceptionTerm);
	}

}
