package jap.util;

/** Thread-safe sequence number generator. */
public final class SeqNumber {

    private long _last;

    /**
     * The first call returns 1. Synchronization keeps concurrent callers from getting the same
     * number.
     */
    public synchronized long next() {
        return ++_last;
    }

    public synchronized long getLast() {
        return _last;
    }

    /** Raises the last number to n if it is lower. */
    public synchronized void advanceTo(long n) {
        if (_last < n) _last = n;
    }
}
