/*
 * Creates a grammar-specific handler object and attaches its reduce actions to the productions of
 * a Grammar. Both bind routes build the object through the no-argument constructor, store the
 * grammar, then call the subclass's bindReduceHandlers, which calls bindReduceHandler once for
 * each production it serves.
 */
package tomato;

public abstract class GrammarHandler
{
	private Grammar _g;


	static class InstantiationException extends RuntimeException {
		InstantiationException(String msg, Throwable cause) {
			super(msg, cause);
		}
	}

    static class BindException extends RuntimeException {
		BindException(String msg, Throwable cause) {
			super(msg, cause);
		}
    }


	protected GrammarHandler() {
	}


	public static <T extends GrammarHandler> T bind(Class<T> clazz, Grammar g) {
		T instance;
		try {
			instance = clazz.newInstance();
		} catch (Throwable ex) {
			throw new InstantiationException("instantiation exception", ex);
		}
		// The grammar must be set before bindReduceHandlers runs, because bindReduceHandler looks
		// productions up through it.
		instance.setGrammar(g);
		instance.bindReduceHandlers();
		return instance;
	}


	public static GrammarHandler bind(String className, Grammar g) {
		return newInstance(className, g);
	}


	static GrammarHandler newInstance(String className, Grammar g) {
		try {
			Class<GrammarHandler> clazz = (Class<GrammarHandler>) Class.forName(className);
			GrammarHandler gh = clazz.newInstance();
			gh.setGrammar(g);
			gh.bindReduceHandlers();
			return gh;
		} catch (Throwable e) {
			throw new InstantiationException(className, e);
		}
	}


    protected void setGrammar(Grammar g) {
		_g = g;
	}


	/**
	 * Any failure while looking up prodId or setting its handler is rethrown as a BindException
	 * that names the id.
	 */
	protected void bindReduceHandler(int prodId, ReduceHandler handler) {
		try {
			_g.production(prodId).setReduceHandler(handler);
		} catch (Exception e) {
			throw new BindException("for prodId: " + prodId, e);
		}
	}


	abstract protected void bindReduceHandlers();

}
