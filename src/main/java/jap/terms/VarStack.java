/*
 * Records variables as they are bound, so that a proof can later undo those bindings. push appends
 * a variable. When that variable carries attributes, push either moves them onto an unbound
 * variable it now refers to, or asks the ProofState to verify them against the bound value. size()
 * gives a mark, and reset(mark) pops entries back to it, calling reset() on each so that later
 * bindings are undone first.
 */
package jap.terms;

import jap.ProofState;

import java.util.logging.Logger;

/** A specialized data structure to meet all variable binding requirements of the inference engine. */
public final class VarStack {
    /**
     * Grows by doubling in enlarge(), so 4096 slots become 8192, then 16384.
     */
    VarTerm[] _arr = new VarTerm[0x1000]; // initial size 4096
    int _pos;
    ProofState _q;

    public VarStack(ProofState q) {
        _q = q;
    }

    public final void push(VarTerm t) {
        if (_pos == _arr.length)
            enlarge();
        _arr[_pos++] = t;
        if (t._atts == null) return;
        Term other = t.deref();
        if (other.isVar()) {
            final VarTerm u = (VarTerm) other;
            if (u._atts == null) {
                u._atts = t._atts;
                // trailed too, so that backtracking takes the attributes off u again
                push(new VarTerm() {
                    @Override
                    public void reset() {
                        u._atts = null;
                    }
                });
            } else
                _q.verifyAttributes(t._atts, other);
        } else
            _q.verifyAttributes(t._atts, other);
    }

    private void enlarge() {
        VarTerm[] newArr = new VarTerm[2*_arr.length];
        Logger.getAnonymousLogger().info("enlarging trail to " + newArr.length);
        for (int i=0;i<_arr.length;i++)
            newArr[i] = _arr[i];
        _arr = newArr;
    }

    public final int size() {
        return _pos;
    }

    public final int capacity() {
        return _arr.length;
    }

    public final Term pop() {
        Term term = _arr[--_pos];
        _arr[_pos] = null;
        return term;
    }

    public final void reset() {
        reset(0);
    }

    public final void reset(int size) {
        while (_pos > size)
            pop().reset();
    }
}
