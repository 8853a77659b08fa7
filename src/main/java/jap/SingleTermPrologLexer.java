/*
 * A lexer that ends the input after the first _DOTSPACE token. Once that token has been returned,
 * every later nextToken call yields the same end-of-file token, so the parser sees only one term.
 */
package jap;

import java.io.Reader;

import tomato.Grammar;
import tomato.Token;

public class SingleTermPrologLexer
        extends PrologLexer {

    private Token _eof;

    public SingleTermPrologLexer(Grammar g) {
        super(g);
    }

    @Override
    protected Token nextToken() {
        if (_eof != null) {
            return _eof;
        }
        Token t = super.nextToken();
        if (t.code() == _terminals._DOTSPACE.code()) {
            _eof = makeEofToken();
        }
        return t;
    }

    @Override
    public boolean reset(Reader r, Operators operators) {
        // Clearing _eof is what lets the next reset read another term.
        _eof = null;
        return super.reset(r, operators);
    }
}
