/*
 * Runtime exception whose message, cause and term are set through chained setters that return
 * this. getMessage and getCause return those fields instead of the values stored by
 * RuntimeException.
 */
package jap;

import jap.terms.Term;

class PrologExceptionBase extends RuntimeException {

	private Term _term;
	private String _message;
	private Throwable _cause;

	PrologExceptionBase message(String message) {
		_message = message;
		return this;
	}

	PrologExceptionBase cause(Throwable cause) {
		_cause = cause;
		return this;
	}

	PrologExceptionBase term(Term term) {
		_term = term;
		return this;
	}

	@Override
	public String getMessage() {
		return _message;
	}

	@Override
	public Throwable getCause() {
		return _cause;
	}

	public Term getTerm() {
		return _term;
	}

	@Override
	public String toString() {
		// A term foo with message bar prints as "foo [bar]".
		return _term + " [" + _message + "]";
	}

}
