/*
 * Computes a production's value from its args; serializable, as productions are.
 */
package tomato;

import java.io.Serializable;

public interface ReduceHandler extends Serializable
{
	Object execute(Object[] args);
}
