/*
 * Exercises the tomato LR parser on an ambiguous grammar of sums and products. The grammar is
 * built into an LRTable that keeps its conflicts, ValueHandler evaluates each reduction, and
 * PrecedenceParser overrides resolve to settle the shift-reduce conflicts. Other tests check the
 * parse error text, the conflicts left in the Prolog grammar's table, and the mains of Parser and
 * SimpleLexer run through Console.run.
 */
package tomato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.Stack;

import jap.Console;

import org.junit.Test;

public class ParserTest
{
	/**
	 * The three rules come in this order, so their reduce handlers are 0 for +, 1 for * and 2 for
	 * a digit from '0' to '9'.
	 */
	private static final String AMBIGUOUS =
		"/* sums and products, ambiguous **/\n" +
		"e -> e '+' e | e '*' e | '0'-'9' .\n";


	/** Resolves by precedence: '*' binds tighter than '+', both to the left. */
	static class PrecedenceParser extends Parser {
		PrecedenceParser(LRTable t) {
			super(t);
		}

		/**
		 * In a shift-reduce cell, the token just below the top of objStack is the operator of the
		 * pending e op e. It is compared with the lookahead current.
		 */
		protected int resolve(IntList actions, Stack<Object> objStack, Token current) {
			if (!isShiftReduce(actions)) return super.resolve(actions, objStack, current);
			Token op = (Token)objStack.get(objStack.size() - 2);
			// The parser reduces when the pending operator is * or the lookahead is +, which makes
			// both left-associative. For example, 1+2 followed by * shifts, so the result is 1+6.
			boolean reduce = op.content().equals("*") || current.content().equals("+");
			int a = actions.intValue();
			int b = actions.next().intValue();
			// A clear low bit marks a reduce and a set one a shift. The action matching the
			// decision is picked whichever of a and b comes first.
			return ((a & 1) == 0) == reduce ? a : b;
		}
	}


	/**
	 * a[0] and a[2] hold the two operand values and a[1] the operator token, while a digit rule
	 * gets its token in a[0].
	 */
	static class ValueHandler extends GrammarHandler {
		protected void bindReduceHandlers() {
			bindReduceHandler(0, new ReduceHandler() {
				public Object execute(Object[] a) { return (Integer)a[0] + (Integer)a[2]; }
			});
			bindReduceHandler(1, new ReduceHandler() {
				public Object execute(Object[] a) { return (Integer)a[0] * (Integer)a[2]; }
			});
			bindReduceHandler(2, new ReduceHandler() {
				public Object execute(Object[] a) { return Integer.valueOf(((Token)a[0]).content().toString()); }
			});
		}
	}


	/**
	 * A fresh CharLexer over the parser's own grammar is reset onto the text for each parse.
	 */
	private static Object parse(Parser p, String text) {
		CharLexer lexer = new CharLexer(p.grammar());
		lexer.reset(new StringReader(text));
		return p.parse(lexer);
	}


	@Test
	public void conflictsAreKeptAndResolvedByTheParser() throws Exception {
		LRTable t = LRTable.newInstance(new StringReader(AMBIGUOUS));
		GrammarHandler.bind(ValueHandler.class, t.grammar());
		Parser p = new PrecedenceParser(t);
		// Tracing 1+2*3+2: 2*3 is reduced first to 6, then 1+6 gives 7 and 7+2 gives 9.
		assertEquals(7, parse(p, "1+2*3"));
		assertEquals(7, parse(p, "2*3+1"));
		assertEquals(9, parse(p, "1+2*3+2"));
		// the plain parser takes the first action, the shift: right to left
		assertEquals(8, parse(new Parser(t), "2*3+1"));
	}


	@Test
	public void parseErrorNamesTheTokenAndTheExpectedTerminals() throws Exception {
		LRTable t = LRTable.newInstance(new StringReader(AMBIGUOUS));
		try {
			// After 1+ only a digit can follow, so * is the unexpected token.
			parse(new Parser(t), "1+*");
			fail();
		} catch (ParseException ex) {
			String s = ex.toString();
			assertTrue(s, s.contains("Got:\n        '*' (*)"));
			assertTrue(s, s.contains("'0' (0)") && s.contains("'9' (9)"));
			// Only the terminals valid at that point are listed, so neither + nor end of input
			// appears.
			assertTrue(s, !s.contains("'+' (+)") && !s.contains("{eof}"));
		}
	}


	@Test
	public void prologGrammarHasOneOperatorConflictPerReduceRule() throws Exception {
		// Loads the prebuilt table for the Prolog grammar and scans its _OP column state by state.
		LRTable t = LRTable.load(getClass().getResourceAsStream("/jap/_prolog.tom"));
		Terminal op = t.grammar().lookupTerminal("_OP");
		StringBuilder sizes = new StringBuilder();
		for (int s = 0; ; s++) {
			IntList cell;
			try {
				// The table gives no state count here, so the loop ends when actions runs past the
				// last state.
				cell = t.actions(s, op);
			} catch (ArrayIndexOutOfBoundsException end) {
				break;
			}
			// A cell with two actions is a conflict: a shift, then exactly one reduce, whose
			// production's right-hand-side length is recorded.
			if (cell.next().isValid()) {
				assertEquals(1, cell.intValue() & 1);
				assertTrue(!cell.next().next().isValid());
				sizes.append(t.grammar().production(cell.next().intValue() >> 1).rhs().size());
			}
		}
		// Sorting makes the check independent of state order: four conflicts, reducing rules of
		// one, two, two and three symbols.
		char[] c = sizes.toString().toCharArray();
		java.util.Arrays.sort(c);
		assertEquals("1223", new String(c));
	}


	@Test
	public void parserMainComputesTheExample() throws Exception {
		// Evaluates 2*(3+4) with the calc example grammar and handler: 3+4 is 7, and times 2 gives
		// 14.
		assertEquals("14\n", Console.run("2*(3+4)", () -> Parser.main(new String[] {"examples/calc.tom", "CalcHandler"})));
	}


	@Test
	public void simpleLexerMainReachesTheEndAfterANamedToken() throws Exception {
		java.io.File g = java.io.File.createTempFile("ids", ".tom");
		g.deleteOnExit();
		// The grammar names the _ID and _INT token classes, and SimpleLexer's main prints each
		// token of x = 42 on its own line, then {eof}.
		java.nio.file.Files.write(g.toPath(), "s -> _ID '=' _INT .".getBytes());
		String out = Console.run("x = 42", () -> SimpleLexer.main(new String[] {g.getPath()}));
		assertEquals("x\n=\n42\n{eof}\n", out);
	}

}
