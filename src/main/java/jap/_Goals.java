/*
 * Holds a table of small builtin predicates, each an anonymous Goal subclass named by its functor,
 * with arity following from Goal_0 or Goal_1. Most of them act on the proof state or its engine,
 * such as output, breakpoints, the timer, class loading and compiled clauses; the type checks only
 * return the result of their test.
 */
package jap;

import jap.terms.Term;
import jap.terms.Terms;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;

final class _Goals implements Serializable {
	final Goal[] goals = {

			new Goal_0("$bind_predicates") {
				protected boolean doCall(ProofState q) {
					q.pl.bindPredicates();
					return true;
				}
			},

			new Goal_1("float") {
				protected boolean doCall(Term t1, ProofState q) {
					return t1.isFloat();
				}
			},

			new Goal_1("number") {
				protected boolean doCall(Term t1, ProofState q) {
					return t1.isNumber();
				}
			},

			new Goal_1("compound") {
				protected boolean doCall(Term t1, ProofState q) {
					return t1.isCompound();
				}
			},

			new Goal_0("flush_output") {
				protected boolean doCall(ProofState q) {
					q.pl.out.flush();
					return true;
				}
			},

			new Goal_1("flush_output") {
				protected boolean doCall(Term t1, ProofState q) {
					Writer w = q.pl.getWriter(t1);
					// An unknown stream raises existence_error; a known stream is flushed.
					if (w == null)
						return q.setException("existence_error(stream, _1)", t1);
					try {
						w.flush();
					} catch (IOException ex) {
						// An I/O failure is rethrown unchecked, so it propagates as a Java
						// exception instead of being set on the proof state.
						throw new RuntimeException(ex);
					}
					return true;
				}
			},

			new Goal_1("$add_breakpoint") {
				protected boolean doCall(Term t1, ProofState q) {
					// Breakpoints are keyed by name/arity strings, so foo(a, b) adds "foo/2";
					// removal builds the same key.
					q.pl._breakpoints.add(t1.functor() + "/" + t1.arity());
					return true;
				}
			},

			new Goal_1("$remove_breakpoint") {
				protected boolean doCall(Term t1, ProofState q) {
					q.pl._breakpoints.remove(t1.functor() + "/" + t1.arity());
					return true;
				}
			},

			new Goal_0("$clear_breakpoints") {
				protected boolean doCall(ProofState q) {
					q.pl._breakpoints.clear();
					return true;
				}
			},

			new Goal_0("$stop_timer") {
				protected boolean doCall(ProofState q) {
					q.stopTimer();
					return true;
				}
			},

			new Goal_0("$resume_timer") {
				protected boolean doCall(ProofState q) {
					q.resumeTimer();
					return true;
				}
			},

			new Goal_1("$load_class") {
				protected boolean doCall(Term t1, ProofState q) {
					q.pl.loadGoalClass(t1.sval());
					return true;
				}
			},

			new Goal_1("$current_time_millis") {
				protected boolean doCall(Term t1, ProofState q) {
					// The long millisecond count is cast to int, keeping only its low 32 bits, so
					// the value wraps and can be negative.
					return q.unify(t1, newInt((int) System.currentTimeMillis()));
				}
			},

			new Goal_1("$nano_time") {
				protected boolean doCall(Term t1, ProofState q) {
					// Also truncated to the low 32 bits, so it wraps about every 4.3 seconds.
					return q.unify(t1, newInt((int) System.nanoTime()));
				}
			},

			new Goal_1("$sleep") {
				protected boolean doCall(Term t1, ProofState q) {
					// The argument is the sleep length in milliseconds and must be an integer.
					if (!t1.isInt())
						return q.setException("type_error(integer,_)", t1);
					try {
						// An interrupt ends the sleep early; the flag is set again for the caller to see.
						Thread.sleep(t1.ival());
					} catch (InterruptedException ex) {
						Thread.currentThread().interrupt();
					}
					return true;
				}
			},

			new Goal_1("$compile_clauses") {
				protected boolean doCall(Term t1, ProofState q) {
					// compileClauses receives the Prolog list as an iterable over its elements.
					if (!t1.isList())
						return q.setException("type_error(list,_)", t1);
					q.pl.compileClauses(Terms.iterable(t1));
					return true;
				}
			},

			new Goal_0("$interactive") {
				protected boolean doCall(ProofState q) {
					// Succeeds only while the engine's interactive flag is set.
					return q.pl._isInteractive;
				}
			},

	};
}
