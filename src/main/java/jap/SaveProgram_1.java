/*
 * Implements $save_program/1. It writes the engine state from state.pl.getState() into the named
 * file with Java object serialization, and either succeeds or throws.
 */
package jap;

import jap.terms.Term;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

final class SaveProgram_1
        extends Goal_1 {

    public SaveProgram_1() {
        super("$save_program");
    }

    @Override
    protected boolean doCall(Term fileName, ProofState state) {
        try {
            OutputStream os = new FileOutputStream(fileName.sval());
            try {
                ObjectOutputStream oos = new ObjectOutputStream(os);
                oos.writeObject(state.pl.getState());
            } finally {
                // Closing in finally releases the file even when writeObject fails.
                os.close();
            }
        } catch (Exception ex) {
            // Any I/O or serialization failure is rethrown unchecked, so the goal never just
            // fails.
            throw new RuntimeException(ex);
        }
        return true;
    }
}
