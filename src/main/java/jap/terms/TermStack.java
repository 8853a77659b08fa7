/*
 * Growable array stack of terms. push appends and doubles the array, which starts at 4096 slots,
 * when it is full. pop clears the freed slot. reset(size) pops every term above size and calls
 * reset() on each one in reverse push order, while popToSize only moves the index.
 */
package jap.terms;

/**
 * simple array-based stack for terms. 
 */
public final class TermStack
{
        Term[] _arr = new Term[4096];
        int _pos;

	public final void push(Term t)
	{
            if (_pos == _arr.length)
                enlarge();
            _arr[_pos++] = t;
	}

        private void enlarge()
        {
            // Doubles the capacity, for example from 4096 to 8192, copying every slot.
            Term[] newArr = new Term[_arr.length * 2];
            System.err.println("-- enlarging term stack to " + newArr.length);
            for (int i = 0; i < _arr.length; i++)
            {
                newArr[i] = _arr[i];
            }
            _arr = newArr;
        }

	public final int size()
	{
            return _pos;
	}

        public final int capacity()
        {
            return _arr.length;
        }

	public final Term pop()
	{
            Term term = _arr[--_pos];
            _arr[_pos] = null; // help gc ;-)
            return term;
	}
	
	public void popToSize(int size)
	{
            assert size <= _pos;
            // Slots above size keep their references and are not reset.
            _pos = size;
	}

	public final void reset()
	{
		reset(0);
	}

        public final void reset(int size)
        {
            while (_pos > size)
            {
                pop().reset();
            }
        }
}
