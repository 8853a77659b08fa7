package jap;

import jap.terms.Attribute;
import jap.terms.Term;
import jap.terms.Terms;
import jap.terms.VarCollectingVisitor;
import jap.terms.VarStack;
import jap.terms.VarTerm;
import jap.util.Stack;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ProofState
{
	// ========== attributes ==========

	// for all, top element is where new items are added

	// iterator for DynamicClauseGoal, where execution starts from
	Iterator<DynamicClauseGoal.Clause> it;
	// iterator for StaticClauseGoal, as above
	StaticClauseGoal.ClauseList sit;
	// stack of bound variables
	VarStack bound = new VarStack(this);
	// stack of catcher data
	BooleanStack catcherState = new BooleanStack();
	// stack of code blocks to execute
	CodeStack codeStack = new CodeStack();
	// stack of code to execute as part of attribute handler
	CodeStack attCodeStack = new CodeStack();
	// stack of current calls, used when debugging
	Stack<FunctorArgs> callStack = new Stack<FunctorArgs>();
	// stack of choice points
	ChoicePointStack choicePointStack = new ChoicePointStack();
	// this stack is continually added to,
	// the top element contains the counter for the current goal
	// counter represents the choicePointStack size when current goal
	// was entered
	IntStack choicePointCounterStack = new IntStack();

	long startTime, elapsedTime;
	
	// Exception, if any
	Term exception;

	public final PrologEngine pl;

	Code code;
	boolean halted;
	int exitCode;
	boolean isLeaping;
	
	private boolean _isDebug;
	
	// caches of exception terms
	private Map<String, Term> _exTermCache;

	// ========== constructors ==========

	ProofState(PrologEngine pl)
	{
		this(pl, false);
	}

	/**
	 * Context state used during execution of goals
	 */
	ProofState(PrologEngine pl, boolean isDebug)
	{
		this.pl = pl;
		choicePointCounterStack.push(0);
		_isDebug = isDebug;
	}

	// ========== methods ==========

	void reset()
	{
		resetTimer();
		// watch order of reset
		it = null;
		sit = null;
		exception = null;
		isLeaping = false;
		bound.reset();
		catcherState.reset();
		codeStack.reset();
		attCodeStack.reset();
		callStack.reset();
		choicePointStack.reset();
		choicePointCounterStack.reset();
		choicePointCounterStack.push(0);
	}

	void resumeTimer()
	{
		startTime = System.nanoTime();
	}

	void resetTimer()
	{
		startTime = System.nanoTime();
		elapsedTime = 0;
	}

	void stopTimer()
	{
		elapsedTime += System.nanoTime() - startTime;
	}

	public long elapsedNanoTime()
	{
		return elapsedTime;
	}

	int depth()
	{
		return choicePointCounterStack.size() - 1;
	}

	public boolean unify(Term t1, Term t2)
	{
		// the point here being that the user of this object doesn't need to be aware of the bound
		// object so it doesn't have to be passed to the unify method.
		return t1.unify(t2, bound);
	}

	boolean uncaughtException()
	{
		return exception != null;
	}

	void clearException()
	{
		exception = null;
	}

	public boolean setException(Term ex) // return false for convenience of use in code
	{
		exception = ex;
		return false;
	}

	public boolean setException(String sTerm, Term... args) // return false for convenience of use in code
	{
		if (_exTermCache == null)
			_exTermCache = new HashMap<String, Term>();
		Term t = _exTermCache.get(sTerm);
		if (t == null)
		{
			t = pl.readSingleTerm(sTerm);
			_exTermCache.put(sTerm, t);
		}
		t = Terms.copy(t);
		int i = 0;
		for (VarTerm var : new VarCollectingVisitor(t).list)
			var.bind(args[i++]);
		return setException(t);
	}

	Term getException()
	{
		return exception;
	}

	void beginProc()
	{
		beginProc(null);
	}

	void beginProc(FunctorArgs fa)
	{
		choicePointCounterStack.push(choicePointStack.size());
		if (_isDebug)
			callStack.push(fa);
	}
	
	/**
	 * Returns true if no choice points have been created during the processing of the current goal.
	 */
	public boolean isDeterministic()
	{
		return choicePointCounterStack.peek() == choicePointStack.size();
	}

	final void endProc()
	{
		choicePointCounterStack.pop();
		if (_isDebug)
			callStack.pop();
	}

	final void cut()
	{
		// counterStackPeek represents the choicePointStack size when current goal
		// (or earlier) was entered. Thus any choice points added during execution of current goal
		// must be removed.
		int cutTo = choicePointCounterStack.peek();
		choicePointStack.popToSize(cutTo);
	}

	/**
	 * Add a choice point based on current state together with a choice point external data object.
	 * 
	 * @param choicePointExternalData
	 *        Object which can be used by Goal.redo in concert with ProofState.currentChoicePoint
	 */
	public void addChoicePoint(Object choicePointExternalData)
	{
		ChoicePoint cp = choicePointStack.pushNew();
		cp.code = code;
		cp.codeStack = codeStack.getTopLink();
		cp.counterStack = choicePointCounterStack.getTopLink();
		cp.boundSize = bound.size();
		if (_isDebug)
			cp.callStack = callStack.getTopLink();
		cp.obj = choicePointExternalData;
	}

	/**
	 * Add a choice point based on current state
	 */
	public void addChoicePoint()
	{
		addChoicePoint(null);
	}

	public final void removeChoicePoint()
	{
		choicePointStack.pop();
	}

	public ChoicePoint currentChoicePoint()
	{
		return choicePointStack.peek();
	}

	final void addChoicePointIt(CodeStack.Link codeStack, IntStack.Link counterStack,
	      Stack.Link<FunctorArgs> callStack, int boundSize)
	{
		ChoicePoint cp = choicePointStack.pushNew();
		cp.code = code;
		cp.codeStack = codeStack;
		cp.counterStack = counterStack;
		if (_isDebug)
			cp.callStack = callStack;
		cp.boundSize = boundSize;
		cp.dynamicClauseIt = it;
	}

	final void addChoicePointSit(CodeStack.Link codeStack, IntStack.Link counterStack,
	      Stack.Link<FunctorArgs> callStack, int boundSize)
	{
		ChoicePoint cp = choicePointStack.pushNew();
		cp.code = code;
		cp.codeStack = codeStack;
		cp.counterStack = counterStack;
		if (_isDebug)
			cp.callStack = callStack;
		cp.boundSize = boundSize;
		cp.staticClauseIt = sit;
	}

	void halt(int exitCode)
	{
		codeStack.reset();
		// halt is only implemented by shutting ProofState down
		halted = true;
		this.exitCode = exitCode;
	}

	public void verifyAttributes(Attribute atts, Term other)
	{
		for (Attribute att = atts; att != null; att = att.getNext())
		{
			Code handler = pl.getAttributeHandler(att.getName());
			handler = new Code(handler.goal);
			// i.e. AttributeName_attr_verify(Attr, Other).
			handler.args = new Term[2];
			handler.args[0] = att.getValue();
			handler.args[1] = other;
			attCodeStack.push(handler);
		}
	}

	/**
	 * Moves the attribute handlers queued by the last call or redo onto the code stack to run.
	 */
	void pushAttCode()
	{
		while (!attCodeStack.isEmpty())
			codeStack.push(attCodeStack.pop());
	}
}
