package jap.util;

/**
 * An interface to common object pools and factories.
 *
 * @see Pool
 */
public interface ObjectFactory<T> {
    /**
     * Called by DStack.pushNew only when no cached link exists above the top.
     */
    T newObject();
}
