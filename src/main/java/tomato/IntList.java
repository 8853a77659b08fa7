package tomato;

import java.io.Serializable;

/**
 * An immutable list of ints. The empty list is an invalid node, never null.
 */
public final class IntList implements Serializable
{
	static final IntList EMPTY = new IntList(0, null);

	private final int _value;
	private final IntList _next;


	private IntList(int value, IntList next) {
		_value = value;
		_next = next;
	}


	IntList cons(int value) {
		return new IntList(value, this);
	}


	public boolean isValid() {
		return _next != null;
	}


	public int intValue() {
		return _value;
	}


	public IntList next() {
		return _next == null ? this : _next;
	}

}
