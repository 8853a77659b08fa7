// Stand-in for the gralej renderer's Config (gralej is served by no package registry): the
// settings belratia reads and sets, kept as java.util.Properties, with observers per key.
package gralej;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

public class Config
{
    private static final Config _current = new Config();

    private final Properties _props = new Properties();
    private final Map<String, List<KeyObserver>> _observers = new HashMap<String, List<KeyObserver>>();

    private Config() {
        _props.setProperty("gui.l+f.java-l+f", "javax.swing.plaf.nimbus.NimbusLookAndFeel");
        _props.setProperty("behavior.displayModelHiddenFeatures", "false");
        _props.setProperty("block.layout.avm.compact", "false");
        _props.setProperty("behavior.autoexpandtags", "false");
    }

    public static Config currentConfig() {
        return _current;
    }

    public static String s(String key) {
        return _current.get(key);
    }

    public synchronized String get(String key) {
        return _props.getProperty(key);
    }

    public boolean getBool(String key) {
        return Boolean.parseBoolean(get(key));
    }

    public synchronized Set<String> keys() {
        return new TreeSet<String>(_props.stringPropertyNames());
    }

    public void set(String key, boolean value) {
        set(key, String.valueOf(value));
    }

    /**
     * The key's observers are told only when the value changes.
     */
    public void set(String key, String value) {
        List<KeyObserver> observers;
        synchronized (this) {
            if (value.equals(_props.getProperty(key))) return;
            _props.setProperty(key, value);
            observers = _observers.get(key);
            if (observers == null) return;
            observers = new ArrayList<KeyObserver>(observers);
        }
        for (KeyObserver o : observers) o.keyChanged();
    }

    public void importFrom(InputStream is) throws IOException {
        Properties p = new Properties();
        p.load(is);
        for (String key : p.stringPropertyNames()) set(key, p.getProperty(key));
    }

    public synchronized void exportTo(OutputStream os) throws IOException {
        _props.store(os, null);
    }

    public abstract static class KeyObserver
    {
        protected String _key;

        public KeyObserver(String key) {
            _key = key;
            synchronized (_current) {
                List<KeyObserver> ls = _current._observers.get(key);
                if (ls == null) _current._observers.put(key, ls = new ArrayList<KeyObserver>());
                ls.add(this);
            }
        }

        protected abstract void keyChanged();
    }
}
