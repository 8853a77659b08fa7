package tomato;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Fills each public Terminal field of a subclass with the grammar's terminal of the field's name.
 */
public abstract class AbstractTerminals
{
	protected AbstractTerminals(Grammar g) {
		for (Field f : getClass().getFields()) {
			if (f.getType() != Terminal.class || Modifier.isStatic(f.getModifiers())) continue;
			Terminal t = g.lookupTerminal(f.getName());
			if (t == null) throw new IllegalArgumentException("terminal " + f.getName() + " is not in the grammar");
			try {
				f.set(this, t);
			} catch (IllegalAccessException ex) {
				throw new RuntimeException(ex);
			}
		}
	}

}
