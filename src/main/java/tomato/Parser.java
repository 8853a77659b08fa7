/*
 * Table-driven LR parser. parse keeps a stack of states and a parallel stack of values, and asks
 * the LRTable for the action on the current token. It then shifts the token, reduces by a
 * production whose handler builds a new value, or accepts. resolve picks one action when the table
 * holds several; subclasses may override it and use isShiftReduce to detect a shift/reduce pair.
 */
package tomato;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class Parser
{
    protected LRTable _lrTable;
    protected Grammar _g;


    public Parser(LRTable lrTable) {
        _lrTable = lrTable;
        _g = lrTable.grammar();
    }


    public LRTable lrTable() {
        return _lrTable;
    }


    public Grammar grammar() {
        return _g;
    }


    public Object parse(Lexer lexer) {

        // init arg arrays
        Object[][] reduceArgsArrays = new Object[_g.maxRhsLength() + 1][];
        for (int i = 0; i <= _g.maxRhsLength(); ++i) {
            reduceArgsArrays[i] = new Object[i];
        }

        // init stacks
        Stack<Integer> stateStack = new Stack<Integer>();
        stateStack.push(_lrTable.startState());
        Stack<Object> objectStack = new Stack<Object>();

        // parse
        while (true) {
            Token token = lexer.current();
            IntList actionList = _lrTable.actions(stateStack.peek(), token.code());
            if (actionList.isValid() == false) {
                throw new ParseException(token, getValidTerminals(stateStack.peek()));
            } else if (actionList.intValue() == Integer.MAX_VALUE) {   // ACC
                stateStack.pop();
                stateStack.pop();
                if (stateStack.empty() == false) throw new ParseException();
                return objectStack.pop();
            }
            int action = resolve(actionList, objectStack, token);
            // Each action packs a kind and a number: an even action such as 10 reduces by
            // production 5, and an odd action such as 7 shifts to state 3.
            if ((action & 0x01) == 0) { // REDUCE
                int productionID = action >> 1;
                Production production = _g.production(productionID);

                // reduce
                Object[] reduceArgs = reduceArgsArrays[production.rhs().size()];
                // Pops one state and one value per right-hand symbol, filling the array right to
                // left so that reduceArgs[0] holds the leftmost symbol's value.
                for (int i = production.rhs().size() - 1; i >= 0; --i) {
                    stateStack.pop();
                    reduceArgs[i] = objectStack.pop();
                }
                int fromState = stateStack.peek();
                int nextState = _lrTable.gotoState(fromState, production.lhs().code());
                if (nextState == -1) throw new ParseException();
                Object obj = production.reduce(reduceArgs);
                objectStack.push(obj);
                stateStack.push(nextState);
            } else {    // SHIFT
                int nextState = action >> 1;
                stateStack.push(nextState);
                objectStack.push(token);
                lexer.next();
            }
        }
    }


    protected int resolve(IntList actions, Stack<Object> objStack, Token currentToken) {
        // By default the first action in the list wins.
        return actions.intValue();
    }


    protected boolean isShiftReduce(IntList actions) {
        // True only when a second action exists and exactly one of the first two is a shift.
        if (actions.next().isValid() == false) return false;
        int a1 = actions.intValue() & 0x01;
        int a2 = actions.next().intValue() & 0x01;
        return (a1 ^ a2) == 1;
    }


    private List<Terminal> getValidTerminals(int state) {
        List<Terminal> ls = new LinkedList<Terminal>();
        Iterator<Terminal> it = _lrTable.grammar().terminals();
        while (it.hasNext()) {
            Terminal t = it.next();
            if (_lrTable.actions(state, t).isValid()) ls.add(t);
        }
        return ls;
    }


    public static void main(String[] args) throws Exception {
        LRTable lrTable = LRTable.newInstance(new FileReader(args[0]));
        Grammar g = lrTable.grammar();
        Parser parser = new Parser(lrTable);
        CharLexer lexer = new CharLexer(g);
        // The returned handler is dropped, because binding has already stored the reduce handlers
        // on the grammar's productions.
        if (args.length > 1) GrammarHandler.newInstance(args[1], g);
        try {
            lexer.reset(new BufferedReader(new InputStreamReader(System.in)));
            System.out.println(parser.parse(lexer));
        } catch (Exception e) {
            System.err.println("** @row "+ lexer.lineNumber()+ ", column "+ lexer.charPos());
            System.err.println(e);
        }
    }

}
