package jap.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.GZIPInputStream;

/**
 * This class is used for utility and common used functions often used by programs.
 */
public class Utils {

    /**
     * Returns the varargs array itself, not a copy.
     */
    public static Object[] tuple(Object... a) {
        return a;
    }

    /**
     * Every iterator() call returns the same iterator, so the result can be traversed only once.
     */
    public static <T> Iterable<T> iterable(final Iterator<T> iter) {
        return new Iterable<T>() {
            public Iterator<T> iterator() {
                return iter;
            }
        };
    }

    public static <T> Iterable<T> iterable(final T[] arr) {
        return new Iterable<T>() {
            public Iterator<T> iterator() {
                return new Iterator<T>() {
                    int i;

                    public boolean hasNext() {
                        return i < arr.length;
                    }

                    public T next() {
                        return arr[i++];
                    }

                    public void remove() {
                        throw new UnsupportedOperationException();
                    }
                };
            }
        };
    }

    /**
     * Returns the TreeSet bound to 'key' in the given map. If no entry is meet, a new
     * one is created and mapped.
     *
     * @return the mapped TreeSet
     */
    public static <K, V> Set<V> valueOf(Map<K, Set<V>> map, K key) {
        Set<V> val = map.get(key);
        if (val == null) {
            // A TreeSet, so values must be mutually comparable.
            val = new TreeSet<V>();
            map.put(key, val);
        }
        return val;
    }

    /**
     * Returns the LinkedList bound to 'key' in the given map. If no entry is meet, a new
     * one is created and mapped.
     *
     * @return the mapped LinkedList
     */
    public static <K, V> List<V> listValueOf(Map<K, List<V>> map, K key) {
        List<V> val = map.get(key);
        if (val == null) {
            val = new LinkedList<V>();
            map.put(key, val);
        }
        return val;
    }

    /**
     * Binds a value to a key in the given map. If the key does not
     * exists then it is created. No existing values are ever replaced.
     *
     * @return true if the value did not existed yet, false otherwise.
     */
    public static <K, V> boolean didMapToSet(Map<K, Set<V>> map, K key, V val) {
        return valueOf(map, key).add(val);
    }

    public static <K, V> Set<V> mapToSet(Map<K, Set<V>> map, K key, V val) {
        Set<V> set = valueOf(map, key);
        set.add(val);
        return set;
    }

    /**
     * A missing key gets an empty set that is then removed at once. Either way the key is never
     * left mapped to an empty set.
     */
    public static <K, V> void removeFromSet(Map<K, Set<V>> map, K key, V val) {
        Set<V> set = valueOf(map, key);
        set.remove(val);
        if (set.isEmpty())
            map.remove(key);
    }

    /**
     * Binds a value to a key in the given map. If the key does not
     * exists then it is created. No existing values are ever replaced.
     *
     * @return the list that was mapped to key.
     */
    public static <K, V> List<V> mapToList(Map<K, List<V>> map, K key, V val) {
        List<V> ls = listValueOf(map, key);
        ls.add(val);
        return ls;
    }

    /**
     * Clear an arbitrary set of collections.
     */
    public static void clear(Collection<?>... cs) {
        for (Collection<?> c : cs) {
            c.clear();
        }
    }

    /**
     * The cast to int wraps values beyond the int range.
     */
    public static String timeString(long ms) {
        return timeString((int) ms);
    }

    public static String timeString(int ms) {
        // Example: 3723500 ms gives 01:02:03. Milliseconds are truncated, and hours are not capped
        // at 24.
        int hh = ms / 3600000;
        ms -= hh*1000*60*60;
        int mm = ms / 60000;
        ms -= mm*1000*60;
        int ss = ms / 1000;
        return String.format("%02d:%02d:%02d", hh, mm, ss);
    }

    public static InputStreamReader getReader(String desc) throws IOException {
        return getReader(desc, "UTF-8");
    }

    public static InputStreamReader getReader(String desc, String encoding) throws IOException {
        return new InputStreamReader(getStream(desc), encoding);
    }

    public static InputStream getStream(String desc) throws IOException {
        InputStream is;
        // desc is trimmed first. Any failure to parse or open it as a URL, such as a path with no
        // scheme, falls back to opening it as a local file.
        try {
            desc = desc.trim();
            is = new URI(desc).toURL().openStream();
        } catch (Exception ex) {
            is = new FileInputStream(desc);
        }

        // Decompression depends only on the suffix. If the gzip constructor throws, the stream is
        // closed and the error passed on, since its header has been read already.
        if (desc.endsWith(".gz") || desc.endsWith(".gzip")) {
            try {
                is = new GZIPInputStream(is);
            } catch (IOException ex) {
                close(is);
                throw ex;
            }
        }
        return is;
    }

    /**
     * Reports failure as false instead of throwing.
     */
    public static boolean close(Closeable closeable) {
        try {
            closeable.close();
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    public static byte[] serializeObject(Object obj) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            oos.close();
        } catch (Exception ex) {
            // Any failure, such as a non-serializable object, is rethrown as unchecked.
            throw new RuntimeException(ex);
        }
        return baos.toByteArray();
    }
}
