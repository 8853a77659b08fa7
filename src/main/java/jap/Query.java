package jap;

import jap.terms.Term;
import jap.terms.VarCollectingVisitor;
import jap.terms.VarTerm;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class Query
{
	/**
	 * Thrown if Query.once() is called and there is no more information. 
	 */
	public class Failed extends RuntimeException { }
	
	// ========== attributes ==========

	protected BindingsImpl _bindings;	

	PrologEngine.Prover _prover;

	public Map<String, VarTerm> _varMap;
	
	Term _queryTerm;

	private boolean _isClosed;
	
	// ========== constructors ==========

	Query(PrologEngine.Prover prover, Term queryTerm)
	{
		_prover = prover;
		_queryTerm = queryTerm;
		_varMap = new TreeMap<String, VarTerm>();
		// add vars to map
		for (VarTerm var : new VarCollectingVisitor(_queryTerm).vars)
			_varMap.put(var.name(), var);
		if (!prover.prove(queryTerm))
			return;
		createBindings();
	}
	
	public void finalize()
	{
		close();
	}
	
	// ========== static methods ==========

	static Query newInstance(PrologEngine.Prover prover, Term queryTerm)
	{
		return new Query(prover, queryTerm);
	}
	
	// ========== methods ==========

	/**
	 * Returns true if it was possible to prove goal, false otherwise.
	 */
	public boolean isSuccess()
	{
		return _bindings != null;
	}

	/**
	 * Returns first solution or throws Query.Failed. Useful for automated code. After this call, same result as query.close()
	 */
	public Bindings once()
	{
		try {
			if (!isSuccess())
				throw new Failed(); // now system in same state as after .close()
			return _bindings;		// afterwards, system is same state as if close() was called
		} finally {
			close();
		}
	}

	/**
	 * Returns all solutions. 
	 */
	public Bindings[] all()
	{
		List<Bindings> ls = new LinkedList<Bindings>();
		while (isSuccess())
		{ 
			ls.add(_bindings);
			next();
		}
		close();
		return ls.toArray(new Bindings[ls.size()]);
	}

	/**
	 * Returns all solutions to a particular variable. 
	 */
	public Term[] all(String v)
	{
		List<Term> ls = new LinkedList<Term>();
		while (isSuccess())
		{ 
			ls.add(_bindings.get(v));
			next();
		}
		close();
		return ls.toArray(new Term[ls.size()]);
	}

	/**
	 * Prove it again.
	 */
	public boolean next()
	{
		if (_prover.proveAgain())
		{
			createBindings();
			return true;
		}
		else
		{
			_bindings = null;
			return false;
		}
	}

	/**
	 * Returns term bound to variable v.
	 */
	public Term get(String v)
	{
		Term t = getBindings().get(v);
		if (t == null)
			throw new IllegalArgumentException(v);
		return t;
	}

	/**
	 * Returns current bindings.
	 */
	public Bindings getBindings()
	{
		if (_bindings == null)
			throw new IllegalStateException();
		return _bindings;
	}

	public Term getQueryTerm()
	{
		return _queryTerm;
	}

	/**
	 * System must be allowed to return state to what it was prior to this query.
	 */
	public void close()
	{
		// the prover goes back to the engine once, though finalize calls this again
		if (_isClosed)
			return;
		_isClosed = true;
		_prover.close();
	}

	private void createBindings()
	{
		_bindings = new BindingsImpl();
		for (Map.Entry<String, VarTerm> v : _varMap.entrySet())
			// note that values in bindings must be new instances of
			// the variable bindings so that further state changes to
			// prolog machine do not change our snapshot
			// Thus the .copyDeref().
			_bindings.put(v.getKey(), v.getValue().deref().copyDeref());
	}

	// ========== nested types ==========

	public interface Bindings extends SortedMap<String, Term> { }

	protected class BindingsImpl extends TreeMap<String, Term> implements Bindings { }
}
