package jap.util;

/**
 * An interface to the common Factory/ Pool idiom.
 *
 * @see Pool
 */
public interface ValueFactory<K, V> {
    /**
     * Pool.get calls this with the missing key and stores the result under that key.
     */
    V newValue(K key);
}
