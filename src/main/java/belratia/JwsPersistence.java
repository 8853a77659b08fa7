package belratia;

import java.io.FileNotFoundException;
import java.net.URL;

import javax.jnlp.FileContents;
import javax.jnlp.PersistenceService;
import javax.jnlp.ServiceManager;

/**
 * Access to the entries that Java Web Start keeps for the applet between runs.
 */
class JwsPersistence
{
    private static final long MAX_SIZE = 64 * 1024;

    /**
     * The entry for name relative to codeBase, created first when it is absent.
     */
    static FileContents getFileContents(URL codeBase, String name) throws Exception {
        PersistenceService ps =
                (PersistenceService)ServiceManager.lookup("javax.jnlp.PersistenceService");
        URL url = new URL(codeBase, name);
        try {
            return ps.get(url);
        }
        catch (FileNotFoundException ex) {
            ps.create(url, MAX_SIZE);
            return ps.get(url);
        }
    }
}
