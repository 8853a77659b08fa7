/*
 * Growable stack of booleans backed by an array that starts at 4096 slots. The array doubles when
 * full and prints a note to standard error each time it grows. Popping an empty stack throws, and
 * reset empties the stack while keeping the array.
 */
package jap;

final class BooleanStack {
    boolean[] _arr = new boolean[4096];
    int _pos;

    public void push(boolean value) {
        if (_pos == _arr.length) {
            enlarge();
        }
        _arr[_pos++] = value;
    }

    private void enlarge() {
        boolean[] newArr = new boolean[_arr.length * 2];
        System.err.println("-- enlarging bool stack to " + newArr.length);
        for (int i = 0; i < _arr.length; i++) {
            newArr[i] = _arr[i];
        }
        _arr = newArr;
    }

    public int size() {
        return _pos;
    }

    public boolean pop() {
        return _arr[--_pos];
    }

    public void reset() {
        _pos = 0;
    }

}
