package jap.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class allows to associate an object die existence to another.
 * The requirement is that two different objects differ in key.
 *
 * Example:
 *
 * private Pool&lt;MyObject, MyClassToBePooled&gt; _pool = new Pool...
 */
public class Pool<K, V> implements Iterable<K> {

    /**
     * A TreeMap, so keys must be mutually comparable, and iteration runs in key order.
     */
    private Map<K, V> _m = new TreeMap<K, V>();
    private ValueFactory<K, V> _fac;

    public Pool(ValueFactory fac) {
        _fac = fac;
    }

    public static <K, V> Pool<K, V> newPool(ValueFactory fac) {
        return new Pool(fac);
    }

    /**
     * Creates and stores a value on the first request for a key. A factory returning null makes
     * every later get call it again.
     */
    public V get(K key) {
        V val = _m.get(key);
        if (val == null) {
            val = _fac.newValue(key);
            _m.put(key, val);
        }
        return val;
    }

    public void put(K key, V val) {
        // Unlike get, put refuses a key that is already present.
        if (_m.containsKey(key))
            throw new RuntimeException("this pool already contains this key: "+key);
        _m.put(key, val);
    }

    public void clear() {
        _m.clear();
    }

    public Iterator<K> iterator() {
        return _m.keySet().iterator();
    }

    public Collection<V> values() {
        return _m.values();
    }

    public int size() {
        return _m.size();
    }
}
