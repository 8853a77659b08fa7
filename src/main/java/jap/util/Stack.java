/*
 * Singly linked stack whose empty state is the sentinel _bot rather than null. Each push allocates
 * a fresh link, and pop only moves the top to the link below. A link saved with getTopLink can
 * therefore later be passed to setTopLink to cut the stack back to that point in one step. hasLink
 * tells whether such a saved link is still below the top, and the iterator walks from top to
 * bottom.
 */
package jap.util;

import java.util.Iterator;

/** This is a very simple implementation of a linked stack.
 *
 *  All operations supported are push, pop, peek, isEmpty and iterator.
 */
public final class Stack<T> implements Iterable<T> {

    public static class Link<T> {
        private Link<T> next;
        private T obj;

        private Link(T obj) {
            this.obj = obj;
        }
    }

    private final Link<T> _bot = new Link(null);
    private Link<T> _top = _bot;

    public void push(T obj) {
        Link<T> newTop = new Link(obj);
        newTop.next = _top;
        _top = newTop;
    }

    public Link<T> getTopLink() {
        return _top;
    }

    public void setTopLink(Link<T> newTop) {
        _top = newTop;
    }

    public boolean isEmpty() {
        return _top == _bot;
    }

    public T peek() {
        return _top.obj;
    }

    public T pop() {
        T obj = _top.obj;
        _top = _top.next;
        return obj;
    }

    public void pop(int n) {
        while (n-- > 0)
            _top = _top.next;
    }

    public void reset() {
        _top = _bot;
    }

    /**
     * The cursor is fixed at the top when the iterator is created, so pushes made afterwards are
     * not visited.
     */
    public Iterator<T> iterator() {
        return new Iterator<T>() {
            Link<T> _cur = _top;

            public boolean hasNext() {
                return _cur != _bot;
            }

            public T next() {
                T c = _cur.obj;
                _cur = _cur.next;
                return c;
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }


    /** Tells whether the given link is part of this stack. */
    public boolean hasLink(Link<T> link) {
        // Walks every link down to the sentinel, so the cost grows with the stack depth; the
        // sentinel itself never matches.
        for (Link<T> cur = _top; cur != _bot; cur = cur.next)
            if (cur == link)
                return true;
        return false;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (Link<T> link = _top; link != _bot; link = link.next) {
            if (link != _top)
                sb.append(", ");
            sb.append(link.obj);
        }
        sb.append("]");
        return sb.toString();
    }
}
