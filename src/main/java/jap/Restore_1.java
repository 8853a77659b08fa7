/*
 * Implements $restore/1: deserializes an engine state from the stream named by the argument's
 * string value and hands it to the engine through _toRestore instead of applying it here.
 */
package jap;

import jap.terms.Term;
import jap.util.Utils;

import java.io.InputStream;
import java.io.ObjectInputStream;

final class Restore_1 extends Goal_1
{
	public Restore_1()
	{
		super("$restore");
	}

	@Override
	protected boolean doCall(Term t1, ProofState q)
	{
		try
		{
			InputStream is = Utils.getStream(t1.sval());
			try
			{
				ObjectInputStream ois = new ObjectInputStream(is);
				PrologEngine.EngineState state = (PrologEngine.EngineState)ois.readObject();
				q.pl._toRestore = state;
			}
			finally { is.close(); }
			return true;
		}
		catch (Exception ex) { throw new RuntimeException(ex); }
	}
}
