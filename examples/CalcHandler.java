/*
 * Computes the value of each rule from the values of its right-hand side, matched by production id
 * 0 to 5: a sum or product of elements 0 and 2, element 0 or element 1 passed on, or an integer
 * read from a token.
 */
import tomato.GrammarHandler;
import tomato.ReduceHandler;
import tomato.Token;

/**
 * Computes the value of an examples/calc.tom expression as it is parsed.
 */
public class CalcHandler extends GrammarHandler
{
	protected void bindReduceHandlers() {
		ReduceHandler first = new ReduceHandler() {
			public Object execute(Object[] a) {
				return a[0];
			}
		};
		bindReduceHandler(0, new ReduceHandler() {
			public Object execute(Object[] a) {
				return (Integer)a[0] + (Integer)a[2];
			}
		});
		bindReduceHandler(1, first);
		bindReduceHandler(2, new ReduceHandler() {
			public Object execute(Object[] a) {
				return (Integer)a[0] * (Integer)a[2];
			}
		});
		bindReduceHandler(3, first);
		bindReduceHandler(4, new ReduceHandler() {
			public Object execute(Object[] a) {
				// Integer.valueOf throws NumberFormatException when the token text is not a
				// decimal int.
				return Integer.valueOf(((Token)a[0]).content().toString());
			}
		});
		bindReduceHandler(5, new ReduceHandler() {
			public Object execute(Object[] a) {
				return a[1];
			}
		});
	}
}
