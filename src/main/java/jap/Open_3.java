/*
 * Implements open/3: opens the named file for reading, writing or appending, registers the stream
 * with the engine and unifies the third argument with the term addStream returns.
 */
package jap;

import jap.terms.Term;
import jap.terms.Terms;

import java.io.FileReader;
import java.io.FileWriter;

class Open_3 extends Goal_3
{
    /**
     * The mode argument is matched against these atoms by reference with ==, not by equals.
     */
    private Term modeRead = Terms.atom("read");
    private Term modeWrite = Terms.atom("write");
    private Term modeAppend = Terms.atom("append");
    
    Open_3(){ super("open"); }
    
    @Override
    protected boolean doCall(Term t1, Term mode, Term streamOut, ProofState q)
    {
        if (!t1.isAtom()) {
            throw new RuntimeException("atom expected as t1, got " + t1);
        }
        String name = t1.sval();
        Object stream;
        
        // write opens a FileWriter that replaces the file, and append passes true to add to its
        // end. Both I/O failures and an unrecognised mode come out as a RuntimeException wrapping
        // the cause.
        try {
            if (mode == modeRead) {
                stream = new FileReader(name);
            } else if (mode == modeWrite) {
                stream = new FileWriter(name);
            } else if (mode == modeAppend) {
                stream = new FileWriter(name, true);
            } else {
                throw new Exception("for mode, expected one of {read|write|append}, got: " + mode);
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        Term t = q.pl.addStream(stream);
        return q.unify(streamOut, t);
    }
}
