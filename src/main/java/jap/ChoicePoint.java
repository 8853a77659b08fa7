/*
 * Backtracking record holding the code to resume, saved tops of the code, counter and call stacks,
 * a bound-variable size and clause positions.
 */
package jap;

import jap.util.Stack;

import java.util.Iterator;

public final class ChoicePoint {
	Code code;

	CodeStack.Link codeStack;

	IntStack.Link counterStack;

	Stack.Link<FunctorArgs> callStack;

	int boundSize;

	Iterator<DynamicClauseGoal.Clause> dynamicClauseIt;

	StaticClauseGoal.ClauseList staticClauseIt;

	// objects that can be passed from outside
	Object obj;

	public Object externalData() {
		return obj;
	}
}
