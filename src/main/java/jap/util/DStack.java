/*
 * Stack of reusable objects: pushes move the top toward prev, and pops only move it back toward
 * next, so links above the top stay in place with their objects. pushNew then hands back the
 * object already stored in such a spare link, and creates one through the ObjectFactory only when
 * none is left. trim() drops the spare links, and getTopLink and setTopLink let a caller save and
 * restore the top directly.
 */
package jap.util;

/** This is a simple implementation of a double linked stack.
 *
 *  Links above the top are kept and reused by later pushes.
 */
public final class DStack<T> {

    public static class Link<T> {
        Link<T> prev, next;
        T obj;
        Link(T obj) {
            this.obj = obj;
        }
    }

    private final Link<T> _bot = new Link(null);
    private Link<T> _top = _bot;
    private int _size;
    private ObjectFactory<T> _fac;

    public DStack() {
    }

    public DStack(ObjectFactory<T> fac) {
        _fac = fac;
    }

    /**
     * For example, after push(a), push(b), pop() and pop(), pushNew returns a again without
     * calling the factory; a factory must be set whenever no spare link exists.
     */
    public T pushNew() {
        if (_top.prev == null) {
            Link<T> newTop = new Link(_fac.newObject());
            newTop.next = _top;
            _top.prev = newTop;
            _top = newTop;
        } else {
            _top = _top.prev;
        }
        _size++;
        return _top.obj;
    }

    public Link<T> getTopLink() {
        return _top;
    }

    public void setTopLink(Link<T> newTop) {
        _top = newTop;
    }

    public void push(T obj) {
        if (_top.prev == null) {
            Link<T> newTop = new Link(obj);
            newTop.next = _top;
            _top.prev = newTop;
            _top = newTop;
        } else {
            _top = _top.prev;
            _top.obj = obj;
        }
        _size++;
    }

    public boolean isEmpty() {
        return _top == _bot;
    }

    public int size() {
        return _size;
    }

    public T peek() {
        return _top.obj;
    }

    /**
     * The popped object is left in its link so that a later pushNew can reuse it.
     */
    public T pop() {
        T obj = _top.obj;
        _top = _top.next;
        _size--;
        return obj;
    }

    public void pop(int n) {
        while (n-- > 0) {
            _top = _top.next;
            _size--;
        }
    }

    public void popToSize(int n) {
        assert n <= _size;
        while (_size > n) {
            _top = _top.next;
            _size--;
        }
    }

    public void reset() {
        _top = _bot;
        _size = 0;
    }

    /** reset all references after the top of the stack. */
    public void trim() {
        _top.prev = null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (Link lnk = _top; lnk != _bot; lnk = lnk.next) {
            if (lnk != _top)
                sb.append(", ");
            sb.append(lnk.obj);
        }
        sb.append("]");
        return sb.toString();
    }
}
