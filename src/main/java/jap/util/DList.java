/*
 * Doubly linked list held between two empty sentinel links, begin and end, so every insertion and
 * unlink touches real neighbours and never tests for null. The add methods splice a new Link next
 * to a sentinel, while remove and both iterators unlink one, and each of these keeps the size
 * counter in step.
 */
package jap.util;

import java.io.Serializable;
import java.util.Iterator;

/** Simple double linked list implementation. */
public final class DList<T> implements Iterable<T>, Serializable {

    private class Link implements Serializable {
        T data;
        Link prev, next;

        Link() {
        }

        /**
         * The constructor already rewrites both neighbours, so when a caller assigns the result to
         * a sentinel field it stores the same link again.
         */
        Link(T d, Link p, Link n) {
            data = d;
            prev = p;
            next = n;
            p.next = this;
            n.prev = this;
        }

        void unlink() {
            prev.next = next;
            next.prev = prev;
        }
    }

    private Link begin = new Link();
    private Link end = new Link();
    private int size;

    public DList() {
        begin.next = end;
        end.prev = begin;
    }

    public boolean isEmpty() {
        return begin.next == end;
    }

    public DList add(T data) {
        return addLast(data);
    }

    public DList addFirst(T data) {
        begin.next = new Link(data, begin, begin.next);
        size++;
        return this;
    }

    public DList addLast(T data) {
        end.prev = new Link(data, end.prev, end);
        size++;
        return this;
    }

    /**
     * Compares with equals on the stored element and unlinks only the first match, scanning from
     * the front.
     */
    public boolean remove(T data) {
        for (Link lnk = begin.next; lnk != end; lnk = lnk.next) {
            if (lnk.data.equals(data)) {
                lnk.unlink();
                size--;
                return true;
            }
        }
        return false;
    }

    public int size() {
        return size;
    }

    @Override
    public String toString() {
        // Presizes the buffer at twenty characters per element; the builder grows beyond that if
        // needed.
        StringBuilder s = new StringBuilder(size*20);
        s.append("[ ");
        for (Link lnk = begin.next; lnk != end; lnk = lnk.next) {
            s.append("<").append(lnk.data).append("> ");
        }
        return s.append("]").toString();
    }

    public Iterator<T> iterator() {
        return new Iterator<T>() {
            Link it = begin.next, lastIt;

            public boolean hasNext() {
                return it != end;
            }

            public T next() {
                lastIt = it;
                it = it.next;
                return lastIt.data;
            }

            // Unlinks the element last returned by next(); the cursor already points past it, so
            // iteration continues normally.
            public void remove() {
                lastIt.unlink();
                lastIt = null;
                size--;
            }
        };
    }

    public Iterator<T> descendingIterator() {
        return new Iterator<T>() {
            Link it = end.prev, lastIt;

            public boolean hasNext() {
                return it != begin;
            }

            public T next() {
                lastIt = it;
                it = it.prev;
                return lastIt.data;
            }

            public void remove() {
                lastIt.unlink();
                lastIt = null;
                size--;
            }
        };
    }
}
