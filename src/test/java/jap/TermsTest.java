/*
 * Runs goals through EngineCase's succeeds and once helpers. Comparison and unification must look
 * through bound variables, and unifiable, bound lists, name and length must follow bindings. Large
 * integers must compare by value, and attributes moved by a binding must be restored on
 * backtracking.
 */
package jap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Term comparison, unification, copying, lists and attributed variables.
 */
public class TermsTest extends EngineCase {

    @Test
    public void equalityLooksThroughBindings() {
        assertTrue(succeeds("X = a, f(X) == f(a)"));
        assertFalse(succeeds("X = a, f(X) \\== f(a)"));
    }

    @Test
    public void unifiableGivesOneElementPerBinding() {
        // Each element of U has the form Var = Value, and since the two variables differ, the
        // values come out as a and b in order.
        assertEquals("[a, b]", once("unifiable(f(X, Y), f(a, b), U), U = [X1 = A, Y1 = B], X1 \\== Y1, L = [A, B]", "L"));
    }

    @Test
    public void boundLists() {
        assertEquals("[a, b]", once("'$jap_bound_list'([a, b], L), copy_term(L, C)", "C"));
        // Bound lists of different lengths fail to unify in either order.
        assertFalse(succeeds("'$jap_bound_list'([a], A), '$jap_bound_list'([a, b], B), A = B"));
        assertFalse(succeeds("'$jap_bound_list'([a], A), '$jap_bound_list'([a, b], B), B = A"));
        // The tail of [x, a, b] after its first element unifies with the bound list [a, b].
        assertTrue(succeeds("'$jap_bound_list'([a, b], A), '$jap_bound_list'([x, a, b], [_|B]), B = A"));
        // The double negation runs the 100000-element check, then undoes its bindings.
        assertTrue(succeeds("\\+ \\+ ('$jap_length'(L, 100000), '$jap_bound_list'(L, B), '$jap_length'(B, 100000))"));
    }

    @Test
    public void listTailsAndElementsBoundThroughVariables() {
        assertEquals("2", once("X = [a|T], T = [b], '$jap_length'(X, N)", "N"));
        assertEquals("hi", once("T = [105], name(N, [104|T])", "N"));
        assertEquals("h", once("L = [C], C = 104, name(A, L)", "A"));
    }

    @Test
    public void compareLargeIntegers() {
        // 2000000000 and -2000000000 are further apart than the int range allows, yet compare and
        // sort keep numeric order.
        assertEquals(">", once("compare(O, 2000000000, -2000000000)", "O"));
        assertEquals("[-2000000000, 0, 2000000000]", once("sort([2000000000, 0, -2000000000], S)", "S"));
    }

    @Test
    public void attributesMovedByABindingAreUndoneOnBacktracking() {
        // Binding X to Y moves the attribute to Y, and the failed branch undoes both the binding
        // and the move.
        assertFalse(succeeds("put_attr(X, m, 1), (X = Y, fail ; true), get_attr(Y, m, _)"));
        assertEquals("1", once("put_attr(X, m, 1), X = Y, get_attr(Y, m, V)", "V"));
    }
}
