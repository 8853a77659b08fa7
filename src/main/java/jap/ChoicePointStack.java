package jap;

/**
 * Stack for choice points of specific ProofState
 */
final class ChoicePointStack {

    /**
     * Choicepoints array
     */
    ChoicePoint[] _arr = new ChoicePoint[4096];

    /**
     * Pointer to the first free element in the array.
     * I.e. we push at [_pos] and increment.
     * The current top is at [_pos-1]
     */
    int _pos;

    /**
     * A slot keeps its ChoicePoint after a pop and hands it out again here. Callers must set every
     * field they rely on.
     */
    public ChoicePoint pushNew() {
        if (_pos == _arr.length) {
            enlarge();
        }

        ChoicePoint cp = _arr[_pos];
        if (cp == null) {
            // create a new choice point
            cp = new ChoicePoint();
            _arr[_pos] = cp;
        }
        
        _pos++;
        return cp;
    }

    /**
     * Doubles the capacity, e.g. from 4096 to 8192. The array never shrinks.
     */
    private void enlarge() {
        ChoicePoint[] newArr = new ChoicePoint[_arr.length * 2];
        System.err.println("-- enlarging cp stack to " + newArr.length);
        for (int i = 0; i < _arr.length; i++) {
            newArr[i] = _arr[i];
        }
        _arr = newArr;
    }

    public int size() {
        return _pos;
    }

    public int capacity() {
        return _arr.length;
    }

    /**
     * There is no bounds check: pop or peek on an empty stack throws
     * ArrayIndexOutOfBoundsException.
     */
    public ChoicePoint pop() {
        return _arr[--_pos];
    }

    public ChoicePoint peek() {
        return _arr[_pos - 1];
    }

    public boolean isEmpty() {
        return _pos <= 0;
    }

    /**
     * Only moves the top index. Entries above it stay in place for reuse.
     */
    public void popToSize(int n) {
        _pos = n;
    }

    public ChoicePoint get(int pos) {
        return _arr[pos];
    }
    
    public void reset() {
        _pos = 0;
    }

}
