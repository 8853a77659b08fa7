/*
 * A singly linked LIFO stack of Code, ending in the sentinel BOT. getTopLink captures the current
 * top and setTopLink restores it, so a saved state such as ChoicePoint's codeStack link shares the
 * links below it instead of copying them. Links are never changed after push, so restoring an
 * older top brings back exactly the entries that were below it.
 */
package jap;

import java.util.Iterator;

/**
 * Stack of goals' code.
 */
final class CodeStack implements Iterable<Code> {

    /**
     * next is set only in push, before the link becomes the top, so a captured chain never
     * changes.
     */
    static class Link {

        private Link next;
        private Code obj;

        private Link(Code obj) {
            this.obj = obj;
        }
    }
    /**
     * Sentinel at the bottom; its code is null, so peek on an empty stack returns null.
     */
    static final Link BOT = new Link(null);
    private Link _top = BOT;

    public void push(Code obj) {
        Link newTop = new Link(obj);
        newTop.next = _top;
        _top = newTop;
    }

    // @todo: to make this fast, we should store the size
    public int size() {
        Link link = _top;
        int size = 0;
        while (link != BOT) {
            link = link.next;
            size++;
        }
        return size;
    }

    public Link getTopLink() {
        return _top;
    }

    /**
     * Any link may be set as the top; nothing checks that it came from this stack.
     */
    public void setTopLink(Link newTop) {
        _top = newTop;
    }

    public boolean isEmpty() {
        return _top == BOT;
    }

    public void reset() {
        _top = BOT;
    }

    public Code peek() {
        return _top.obj;
    }

    /**
     * Only the top reference moves; the popped link stays intact, so a previously captured top
     * still reaches it.
     */
    public Code pop() {
        Code obj = _top.obj;
        _top = _top.next;
        return obj;
    }

    /**
     * Walks down from the top present when the iterator was made, stopping before BOT; later
     * pushes are not seen.
     */
    public Iterator<Code> iterator() {
        return new Iterator<Code>() {

            Link _cur = _top;

            public boolean hasNext() {
                return _cur != BOT;
            }

            public Code next() {
                Code c = _cur.obj;
                _cur = _cur.next;
                return c;
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }
}
