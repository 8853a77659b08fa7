/*
 * Tokenizes and parses Prolog terms written in canonical form from a character stream, building
 * them through a TermFactory. readToken skips white space and comments, then leaves the kind of
 * the next token in _tok and its text in _tokString. readTerm turns the current token into a term,
 * and it calls readTTerm and readTermArgs to read compound arguments and bracketed terms. The
 * iterator reads one token ahead; each next() builds a term, clears the factory's variable map,
 * and requires a '.' followed by white space or end of input before the next token is read. Line
 * numbers are kept up to date across reads and pushbacks, and syntax errors are thrown as
 * SyntaxErrorException carrying the reader.
 */
package jap;

import jap.terms.AtomTerm;
import jap.terms.Term;
import jap.terms.TermFactory;
import jap.terms.Terms;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Reads terms written in canonical syntax (no operators, no list notation).
 */
public class CanonicalTermReader implements Iterable<Term> {

    /**
     * ATOM_LPAR is an atom immediately followed by '(' with no space between, which makes it the
     * functor of a compound; "f (" instead gives ATOM then LPAR.
     */
    public enum Token {
        ATOM, // name, quoted or symbol atom
        ATOM_LPAR, // ATOM(
        INT, // [0-9]+
        FLOAT, // [0-9]+\.[0-9]+
        STRING, // "..."
        VAR, // [A-Z_][A-Za-z0-9_]*
        LPAR, // (
        RPAR, // )
        COMMA, // ,
        DOTSPACE, // '.' followed by white space
        EOF
    }

    /**
     * Reused buffer for the text of the token being scanned; every scanner clears it through
     * resetBuilder before use.
     */
    StringBuilder _tokBuilder = new StringBuilder();
    /**
     * Current token and its text. readTerm reads them instead of scanning, so readToken must have
     * run first; punctuation tokens leave _tokString holding the previous token's text.
     */
    Token _tok;
    String _tokString;
    TermFactory _tf = Terms.getTermFactory();
    /**
     * Null after the no-argument or factory-only constructor, so setInput must be called before
     * any read.
     */
    PushbackReader _in;
    /**
     * Set to 1 by setInput, raised for each newline read and lowered for each newline pushed back.
     */
    int _lineNum;

    public CanonicalTermReader() {
    }

    public CanonicalTermReader(Reader r) {
        setInput(r);
    }

    public CanonicalTermReader(TermFactory tf) {
        setTermFactory(tf);
    }

    public CanonicalTermReader(Reader r, TermFactory tf) {
        setInput(r);
        setTermFactory(tf);
    }

    public void setTermFactory(TermFactory tf) {
        _tf = tf;
    }

    /**
     * Capacity 2 is needed because readNumber can push back two characters: for "3. " it unreads
     * the space, then the '.'. A reader that is already a PushbackReader is used as given.
     */
    public void setInput(Reader r) {
        if (!(r instanceof PushbackReader)) {
            r = new PushbackReader(r, 2);
        }
        _in = (PushbackReader) r;
        _lineNum = 1;
    }

    /**
     * Returns -1 at end of input instead of failing; IOException is rethrown unchecked.
     */
    private int readEof() {
        try {
            int c = _in.read();
            if (c == '\n') {
                _lineNum++;
            }
            return c;
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Used inside tokens that cannot legally stop at end of input (quoted atoms, strings, escapes,
     * block comments), where end of input becomes a syntax error.
     */
    private int read() {
        int c = readEof();
        if (c == -1) {
            syntaxError("Unexpected end of stream");
        }
        return c;
    }

    /**
     * Takes back the line count for a pushed-back newline, so _lineNum matches what has actually
     * been consumed. End of stream is not pushed back: the next read meets it again.
     */
    private void unread(int c) {
        if (c == -1) return;
        try {
            _in.unread(c);
            if (c == '\n') {
                _lineNum--;
            }
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Dispatches on the first significant character. For example "foo(" yields ATOM_LPAR with
     * "foo", and "-12" yields INT with "-12".
     */
    public Token readToken() {
        int c;
        switch (c = firstSignificant()) {
            case -1:
                _tok = Token.EOF;
                break;
            // A leading '.' must be followed by white space, which is consumed with it, or by the
            // end of input. Any other character after it is a syntax error.
            case '.':
                c = readEof();
                if (c != -1 && !Character.isWhitespace(c)) {
                    syntaxError("Expected to see space after '.'");
                }
                _tok = Token.DOTSPACE;
                break;
            case ',':
                _tok = Token.COMMA;
                break;
            case '(':
                _tok = Token.LPAR;
                break;
            case ')':
                _tok = Token.RPAR;
                break;
            case '"':
                readString();
                break;
            case '\'':
                readQAtom();
                break;
            default:
                if ((c >= 'A' && c <= 'Z') || c == '_') {
                    readVar(c);
                } else if (c >= 'a' && c <= 'z') {
                    readAtom(c);
                } else if (c >= '0' && c <= '9') {
                    readNumber(c);
                } else if (c == '-') {
                    // read() is used here, so a '-' as the last character of input raises a syntax
                    // error instead of becoming an atom.
                    int next = read();
                    if (next >= '0' && next <= '9') {
                        readNumber(next);
                        // The sign is added after readNumber has set _tok, so "-3.5" stays FLOAT
                        // with text "-3.5".
                        _tokString = "-" + _tokString;
                    } else {
                        unread(next);
                        readSpecialAtom(c);
                    }
                } else if (c == '[' || c == '{') {
                    // check for "[]" or "{}"
                    int second = read();
                    // The closing bracket must come right after the opening one, so "[ ]" is
                    // rejected and only "[]" and "{}" become atoms.
                    if (c == '[') {
                        if (second != ']') {
                            syntaxError("Unmatched '['");
                        }
                        _tokString = "[]";
                    } else {
                        if (second != '}') {
                            syntaxError("Unmatched '}'");
                        }
                        _tokString = "{}";
                    }
                    int afterBracket = readEof();
                    if (afterBracket == '(') {
                        _tok = Token.ATOM_LPAR;
                    } else {
                        unread(afterBracket);
                        _tok = Token.ATOM;
                    }
                } else if (isSpecialChar(c)) {
                    // Symbol characters run together into one atom, so "=.." is a single ATOM; '.'
                    // and '-' only reach here when not handled earlier.
                    readSpecialAtom(c);
                } else if (isOneCharAtomSpecialChar(c)) {
                    // '!' and ';' never join neighbours, so "!;" gives two atoms.
                    _tokString = "" + (char) c;
                    c = readEof();
                    if (c == '(') {
                        _tok = Token.ATOM_LPAR;
                    } else {
                        unread(c);
                        _tok = Token.ATOM;
                    }
                } else {
                    syntaxError("Unexpected character: " + (char) c);
                }
                break;
        }
        return _tok;
    }

    /**
     * Clears the buffer and seeds it with the character the caller already consumed.
     */
    private void resetBuilder(int c) {
        _tokBuilder.delete(0, _tokBuilder.length());
        _tokBuilder.append((char) c);
    }

    private void resetBuilder() {
        _tokBuilder.delete(0, _tokBuilder.length());
    }

    /**
     * The terminating character is always pushed back, so a variable never becomes a functor: "X("
     * gives VAR then LPAR.
     */
    private void readVar(int c) {
        resetBuilder(c);
        for (c = readEof();
                (c >= 'a' && c <= 'z')
                || (c >= 'A' && c <= 'Z')
                || (c >= '0' && c <= '9')
                || c == '_';
                c = readEof()) {
            _tokBuilder.append((char) c);
        }
        unread(c);
        _tok = Token.VAR;
        _tokString = _tokBuilder.toString();
    }

    /**
     * Same character run as a variable, except that a '(' directly after is consumed and turns the
     * token into ATOM_LPAR.
     */
    private void readAtom(int c) {
        resetBuilder(c);
        for (c = readEof();
                (c >= 'a' && c <= 'z')
                || (c >= 'A' && c <= 'Z')
                || (c >= '0' && c <= '9')
                || c == '_';
                c = readEof()) {
            _tokBuilder.append((char) c);
        }
        if (c == '(') {
            _tok = Token.ATOM_LPAR;
        } else {
            unread(c);
            _tok = Token.ATOM;
        }
        _tokString = _tokBuilder.toString();
    }

    private void readSpecialAtom(int c) {
        resetBuilder(c);
        for (c = readEof(); isSpecialChar(c); c = readEof()) {
            _tokBuilder.append((char) c);
        }
        if (c == '(') {
            _tok = Token.ATOM_LPAR;
        } else {
            unread(c);
            _tok = Token.ATOM;
        }
        _tokString = _tokBuilder.toString();
    }

    /**
     * The surrounding quotes are not kept, so 'a b' gives "a b". An escaped quote goes through
     * readEscaped and is appended instead of ending the atom.
     */
    private void readQAtom() {
        resetBuilder();
        for (int c = read(); c != '\''; c = read()) {
            if (c == '\\') {
                c = readEscaped();
            }
            _tokBuilder.append((char) c);
        }
        int c = readEof();
        if (c == '(') {
            _tok = Token.ATOM_LPAR;
        } else {
            unread(c);
            _tok = Token.ATOM;
        }
        _tokString = _tokBuilder.toString();
    }

    /**
     * Same scanning as a quoted atom but always STRING, never a functor.
     */
    private void readString() {
        resetBuilder();
        for (int c = read(); c != '"'; c = read()) {
            if (c == '\\') {
                c = readEscaped();
            }
            _tokBuilder.append((char) c);
        }
        _tok = Token.STRING;
        _tokString = _tokBuilder.toString();
    }

    /**
     * A backslash followed by n, t or r yields a newline, tab or carriage return; followed by a
     * backslash or quote, that same character. Anything else is a syntax error.
     */
    private int readEscaped() {
        int c = read();
        switch (c) {
            case 'n':
                return '\n';
            case 't':
                return '\t';
            case 'r':
                return '\r';
            case '\\':
            case '\'':
            case '"':
                return c;
        }
        syntaxError("Unknown escape sequence");
        return -1;
    }

    /**
     * "3.14" gives intPart "3" and fracPart "14", so FLOAT "3.14". For "3. " no digit follows the
     * '.', so the token stays INT "3" and the '.' is unread for the next readToken.
     */
    private void readNumber(int c) {
        c = readInt(c);
        if (c == '.') {
            int next = readEof();
            // At end of input next is -1, which as a char is not a digit, so it is treated like
            // any other non-digit.
            if (Character.isDigit((char) next)) {
                String intPart = _tokBuilder.toString();
                c = readInt(next);
                String fracPart = _tokBuilder.toString();
                _tokString = intPart + "." + fracPart;
                _tok = Token.FLOAT;
            } else {
                // next is pushed back before c so that c, the '.', comes out first.
                unread(next);
            }
        }
        unread(c);
    }

    /**
     * Returns the first non-digit, which has been consumed from the stream; the caller must unread
     * it.
     */
    private int readInt(int c) {
        resetBuilder(c);
        for (c = readEof(); Character.isDigit((char) c); c = readEof()) {
            _tokBuilder.append((char) c);
        }
        _tok = Token.INT;
        _tokString = _tokBuilder.toString();
        return c;
    }

    private int firstSignificant() {
        for (;;) {
            int c = readEof();
            // skip comments
            if (c == '%') {
                do {
                    c = readEof();
                } while (c != '\n' && c != -1);
            } else if (c == '/') {
                int next = readEof();
                if (next == '*') {
                    for (;;) {
                        c = read();
                        if (c == '*') {
                            next = read();
                            if (next == '/') {
                                break;
                            } else {
                                unread(next);
                            }
                        }
                    }
                } else {
                    // A lone '/' is returned with its follower pushed back, so it starts a symbol
                    // atom such as "//".
                    unread(next);
                    return c;
                }
            } else if (!Character.isWhitespace((char) c)) {
                return c;
            }
        }
    }

    /**
     * For ATOM_LPAR the arguments are read up to the matching ')'; for LPAR the bracketed term
     * must be followed by RPAR. Integer.parseInt throws NumberFormatException for digit strings
     * beyond int range.
     */
    public Term readTerm() {
        switch (_tok) {
            case ATOM_LPAR: {
                AtomTerm functor = _tf.newAtom(_tokString);
                Term[] args = readTermArgs();
                return _tf.newCompound(functor, args);
            }
            case VAR:
                return _tf.newVar(_tokString);
            case ATOM:
                return _tf.newAtom(_tokString);
            case INT:
                return _tf.newInt(Integer.parseInt(_tokString));
            case FLOAT:
                return _tf.newFloat(Double.parseDouble(_tokString));
            case STRING:
                // A double-quoted string becomes a list term, not an atom.
                return _tf.newList(_tokString);
            case LPAR: {
                Term t = readTTerm();
                if (readToken() != Token.RPAR) {
                    syntaxError("Unmatched bracket");
                }
                return t;
            }
            case COMMA:
            case DOTSPACE:
            case EOF:
            case RPAR:
            default:
                syntaxError("Unexpected token in readTerm");
                break;
        }
        // Reached only after syntaxError, which always throws.
        return null;
    }

    /**
     * Advances one token and parses it; used where the current token has already been consumed.
     */
    public Term readTTerm() {
        readToken();
        return readTerm();
    }

    /**
     * Read the arguments of a Term. Returns 
     * an array of read arguments.
     * @return an array of arguments
     */
    private Term[] readTermArgs() {
        List<Term> args = new LinkedList<Term>();
        // At least one argument is read before any ')', so "f()" fails inside readTerm on the
        // unexpected RPAR.
        args.add(readTTerm());
        for (;;) {
            switch (readToken()) {
                case COMMA:
                    args.add(readTTerm());
                    break;
                case RPAR:
                    return args.toArray(new Term[args.size()]);
                default:
                    // syntaxError always throws, so the loop ends only through RPAR.
                    syntaxError("Unexpected token in readTermArgs");
            }
        }
    }

    public Iterator<Term> iterator() {
        return new Iterator<Term>() {

            // The first token is read when the iterator is created, so hasNext only compares the
            // lookahead with EOF.
            Token tok = readToken();

            public boolean hasNext() {
                return tok != Token.EOF;
            }

            public Term next() {
                Term t = readTerm();
                // clear the var map
                _tf.clearVarMap();
                // Each term must be followed by DOTSPACE; the token after it becomes the new
                // lookahead, so "a. b." yields a and then b.
                tok = readToken();
                if (tok != Token.DOTSPACE) {
                    syntaxError("DotSpace expected after a term");
                }
                tok = readToken();
                return t;
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * Always throws, so code after a call to it never runs.
     */
    private void syntaxError(String msg) {
        throw new SyntaxErrorException(msg, this);
    }

    /**
     * Carries the reader so a handler can ask it for getLineNum and getLastTokenString.
     */
    public static class SyntaxErrorException extends RuntimeException {

        private CanonicalTermReader _termReader;

        SyntaxErrorException(String msg, CanonicalTermReader termReader) {
            super(msg);
            this._termReader = termReader;
        }

        public CanonicalTermReader getTermReader() {
            return _termReader;
        }
    }

// utility methods
    public String getLastTokenString() {
        return _tokString;
    }

    /**
     * One more than the number of newlines consumed so far.
     */
    public int getLineNum() {
        return _lineNum;
    }

    private static int[] SPECIAL_CHARS;
    private static int[] ONE_CHAR_ATOM_SPECIAL_CHARS;

    static {
        // '.' and '-' are listed so they can continue a symbol atom; at the start of a token
        // readToken handles them first.
        char[] specialChars = "#$&*+-./:<=>?@\\^`~".toCharArray();
        SPECIAL_CHARS = new int[specialChars.length];
        for (int i = 0; i < specialChars.length; i++) {
            SPECIAL_CHARS[i] = specialChars[i];
        }

        char[] oneCharSpecials = "!;".toCharArray();
        ONE_CHAR_ATOM_SPECIAL_CHARS = new int[oneCharSpecials.length];
        for (int i = 0; i < oneCharSpecials.length; i++) {
            ONE_CHAR_ATOM_SPECIAL_CHARS[i] = oneCharSpecials[i];
        }
    }

    /**
     * Linear scan of the small character table.
     */
    public boolean isSpecialChar(int c) {
        for (int i = 0; i < SPECIAL_CHARS.length; i++) {
            if (SPECIAL_CHARS[i] == c) {
                return true;
            }
        }
        return false;
    }

    public boolean isOneCharAtomSpecialChar(int c) {
        for (int i = 0; i < ONE_CHAR_ATOM_SPECIAL_CHARS.length; i++) {
            if (ONE_CHAR_ATOM_SPECIAL_CHARS[i] == c) {
                return true;
            }
        }
        return false;
    }
}
