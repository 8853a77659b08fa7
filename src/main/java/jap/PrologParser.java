package jap;

import jap.terms.TermFactory;
import jap.terms.Terms;
import jap.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Set;
import java.util.Stack;

import tomato.Grammar;
import tomato.GrammarHandler;
import tomato.IntList;
import tomato.LRTable;
import tomato.Lexer;
import tomato.Parser;
import tomato.Production;
import tomato.Terminal;
import tomato.Token;

public class PrologParser extends Parser
{
	// ========== attributes ==========

	private Operators _ops; 
	private Terminal _OP;
	private PrologGrammarHandler _handler;
	
	// ========== constructors ==========

	public PrologParser(LRTable lr)
	{
		super(lr);
		
		_OP = lr.grammar().lookupTerminal("_OP");
		if (_OP == null) throw new RuntimeException("_OP is undefined in this grammar");
		}

	public PrologParser() throws IOException, ClassNotFoundException
	{
		this(LRTable.load(PrologParser.class.getResourceAsStream("/jap/_prolog.tom")));
		}

	// ========== static methods ==========

	/**
	 * Creates new PrologParser used by specified PrologEngine and with internal storage of terms
	 * created as byte code in specified TermFactory (Terms.getTermFactory() would normally be used).
	 */
	public static PrologParser newInstance(TermHandler termHandler, TermFactory termFactory)
	{
		return newInstance(termHandler, termFactory, Operators.defaults());
		}

	/**
	 * Creates new PrologParser used by specified PrologEngine and with user supplied operators.
	 */
	public static PrologParser newInstance(TermHandler termHandler, Operators ops) 
	{
		return newInstance(termHandler, Terms.getTermFactory(), ops);
		}

	/**
	 * Creates new PrologParser used by specified PrologEngine and with user supplied operators.
	 * Specified TermFactory is used in creation of all Terms during parsing.
	 */
	public static PrologParser newInstance(TermHandler termHandler, TermFactory termFactory, Operators ops) 
	{
		InputStream is = PrologParser.class.getResourceAsStream("/jap/_prolog.tom");
		try
		{
			LRTable lrtab = LRTable.newInstance(new InputStreamReader(is));
			PrologParser parser = new PrologParser(lrtab);
			// bind actions to a grammar handler
			PrologGrammarHandler grammarHandler =
			GrammarHandler.bind(PrologGrammarHandler.class, lrtab.grammar());
			grammarHandler.setOperators(ops);
			grammarHandler.setTermHandler(termHandler);
			grammarHandler.setTermFactory(termFactory);
			parser._handler = grammarHandler;
			return parser;
		}
		catch (Exception ex) { throw new RuntimeException(ex); }
		finally { Utils.close(is); }
		}

	// ========== methods ==========

	public Grammar getGrammar()
	{
		return _g;
	}
	
	public Object parse(Lexer lexer, Operators ops)
	{
		_ops = ops;
		if (_handler != null) _handler.setOperators(ops);
		try
		{
			return super.parse(lexer);
		}
		catch (RuntimeException ex)
		{
			// the names of a term that did not complete must not number the next term's variables
			if (_handler != null) _handler._fac.clearVarMap();
			throw ex;
		}
	}

	public Object parse(Lexer lexer)
	{
		// the operators the parser was made with, if any
		return parse(lexer, _handler != null ? _handler._ops : Operators.defaults());
	}

	/**
	 * Resolves shift/reduce conflicts between operators using their scope, fixity and
	 * associativity. _OP at the start of a rule is treated as an operand, not an operator.
	 */
	protected int resolve(IntList actions, Stack<Object> objStack,
	      Token currentToken)
	{
		if (!isShiftReduce(actions))
			return super.resolve(actions, objStack, currentToken);

		// currentToken : an OpToken
		OpToken optok2 = (OpToken) currentToken;

		// the operator is either on top of the stack or just below it
		OpToken tmpoptok1;
		if (objStack.peek() instanceof OpToken)
		{
			tmpoptok1 = (OpToken) objStack.peek();
		}
		else
		{
			Object top = objStack.pop();
			tmpoptok1 = (OpToken) objStack.peek();
			objStack.push(top);
		}
		OpToken optok1 = tmpoptok1;
		int reduceAction, shiftAction; // resolve to either 
		if ((actions.intValue() & 1) == 0)
		{
			reduceAction = actions.intValue();
			shiftAction = actions.next().intValue();
		}
		else
		{
			shiftAction = actions.intValue();
			reduceAction = actions.next().intValue();
		}
		Production rule = _g.production(reduceAction >> 1);

		class ActionSelector
		{
			boolean isReduce, isShift;

			void setReduce()
			{
				if (isShift)
					throwPrecedenceClash();
				isReduce = true;
			}

			void setShift()
			{
				if (isReduce)
					throwPrecedenceClash();
				isShift = true;
			}

			int selectAction()
			{
				if (!(isReduce || isShift))
					throwPrecedenceClash();
				if (isReduce)
					return reduceAction;
				return shiftAction;
			}

			void throwPrecedenceClash()
			{
				throw new RuntimeException("precedence clash: " + optok1 + " vs " + optok2);
			}

			void test(Op op1, Op op2)
			{
				if (op1 == null || op2 == null)
					return;
				if (op1.scope() == op2.scope()) 
				{
					if (op1.spec().associativity == Op.Associativity.RIGHT)
						setShift();
					if (op2.spec().associativity == Op.Associativity.LEFT)
						setReduce();
				}
				switch (op1.spec().fixity) {
				case INFIX:
				case PREFIX:
					if (op1.scope() > op2.scope())
						setShift();
					break;
				}
				switch (op2.spec().fixity) {
				case INFIX:
				case POSTFIX:
					if (op2.scope() > op1.scope())
						setReduce();
					break;
				}
			}

			void test1stNull(int op1Scope, Op op2)
			{
				if (op2 == null)
					return;
				switch (op2.spec().fixity) {
				case INFIX:
				case POSTFIX:
					if (op2.scope() > op1Scope)
						setReduce();
					break;
				}
			}

			void test2ndNull(Op op1, int op2Scope)
			{
				if (op1 == null)
					return;
				switch (op1.spec().fixity) {
				case INFIX:
				case PREFIX:
					if (op1.scope() > op2Scope)
						setShift();
					break;
				}
			}
		}

		ActionSelector selector = new ActionSelector();
		Set<Op> ops1 = _ops.get(optok1.functor);
		Set<Op> ops2 = _ops.get(optok2.functor);

		Op op1Infix, op1Prefix;
		Op op2Infix, op2Prefix, op2Postfix;
		int op1MaxScope, op2MaxScope;
		switch (rule.rhs().size()) {
		case 3: // Op Op Op
			// a.b:
			op1Infix = getOp(ops1, Op.Fixity.INFIX);
			op2Infix = getOp(ops2, Op.Fixity.INFIX);
			selector.test(op1Infix, op2Infix);
			op2Postfix = getOp(ops2, Op.Fixity.POSTFIX);
			selector.test(op1Infix, op2Postfix);
			break;
		case 2: // Op Op
			if (rule.rhs().get(0) == _OP) // _OP is not an operator in this case
			{
				op1Prefix = getOp(ops1, Op.Fixity.PREFIX);
				op2Infix = getOp(ops2, Op.Fixity.INFIX);
				selector.test(op1Prefix, op2Infix);
				op2Postfix = getOp(ops2, Op.Fixity.POSTFIX);
				selector.test(op1Prefix, op2Postfix);
			}
			else
			{
				// .b:
				op1Infix = getOp(ops1, Op.Fixity.INFIX);
				op2Prefix = getOp(ops2, Op.Fixity.PREFIX);
				selector.test(op1Infix, op2Prefix);

				op2MaxScope = getMaxScope(ops2);
				selector.test2ndNull(op1Infix, op2MaxScope);

				Op op1Postfix = getOp(ops1, Op.Fixity.POSTFIX);
				Op op2Infix1 = getOp(ops2, Op.Fixity.INFIX);
				selector.test(op1Postfix, op2Infix1);
				Op op2Postfix1 = getOp(ops2, Op.Fixity.POSTFIX);
				selector.test(op1Postfix, op2Postfix1);
			}
			break;
		case 1: // Op
			// (#.).b:
			op1Prefix = getOp(ops1, Op.Fixity.PREFIX);
			op2Prefix = getOp(ops2, Op.Fixity.PREFIX);
			selector.test(op1Prefix, op2Prefix);

			op2MaxScope = getMaxScope(ops2);
			selector.test2ndNull(op1Prefix, op2MaxScope);

			op1MaxScope = getMaxScope(ops1);

			// #.(. b):
			op2Infix = getOp(ops2, Op.Fixity.INFIX);
			selector.test1stNull(op1MaxScope, op2Infix);

			// #.(. b.):
			op2Postfix = getOp(ops2, Op.Fixity.POSTFIX);
			selector.test1stNull(op1MaxScope, op2Postfix);
			break;
		default:
			throw new RuntimeException("unexpected rule form: " + rule);
		}

		return selector.selectAction();
	}

	private static Op getOp(Set<Op> ops, Op.Fixity fixity)
	{
		for (Op op : ops)
			if (op.spec().fixity == fixity)
				return op;
		return null;
	}

	private static int getMaxScope(Set<Op> ops)
	{
		int max = -1;
		for (Op op : ops)
			if (op.scope() > max)
				max = op.scope();
		return max;
	}
	}
