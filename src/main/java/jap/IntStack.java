/*
 * A growable stack of ints kept as a singly linked list whose top is _top and whose bottom is the
 * shared sentinel _bot. push allocates a new link in front, and pop and reset move _top down or
 * back to the sentinel. getTopLink and setTopLink let a caller record a position and later return
 * to it in one step, dropping everything pushed since.
 */
package jap;

/**
 * A performance optimized stack for integer elements.
 * 
 */
final class IntStack
{
    public static final class Link
    {
        private Link next;
        private int obj;
        
        private Link(int obj)
        {
            this.obj = obj;
        }
    }
    /**
     * Shared bottom sentinel for every stack, found by identity in isEmpty, size and toString; its
     * -1 is what peek returns on an empty stack.
     */
    private static final Link _bot = new Link(-1);
    
    private Link _top = _bot;
    
    IntStack() {}
    
    void push(int obj)
    {
        Link newTop = new Link(obj);
        newTop.next = _top;
        _top = newTop;
    }
    
    /**
     * Pair with setTopLink: saving this link and passing it back later discards all later pushes
     * at once.
     */
    Link getTopLink()
    {
        return _top;
    }
    
    void setTopLink(Link newTop)
    {
        _top = newTop;
    }
    
    boolean isEmpty()
    {
        return _top == _bot;
    }
    
    int peek()
    {
        return _top.obj;
    }
    
    int pop()
    {
        int obj = _top.obj;
        _top = _top.next;
        return obj;
    }
    
    void pop(int n)
    {
        while (n-- > 0) {
            _top = _top.next;
        }
    }
    
    void reset()
    {
        _top = _bot;
    }
    
    /**
     * Walks every link down to the sentinel, so it costs time linear in the depth; isEmpty is the
     * constant-time test.
     */
    int size()
    {
        int n = 0;
        for (Link link = _top; link != _bot; link = link.next) {
            n++;
        }
        return n;
    }
    
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(size()).append("[");
        for (Link link = _top; link != _bot; link = link.next) {
            sb.append(' ').append(link.obj);
        }
        return sb.toString();
    }
}
