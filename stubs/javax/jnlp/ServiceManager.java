// Stand-in for the Java Web Start API (javax.jnlp is served by no package registry).
// Its PersistenceService keeps each entry as a file in a folder of the temporary directory.
package javax.jnlp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;

public final class ServiceManager
{
    private ServiceManager() {
    }

    public static Object lookup(String name) throws UnavailableServiceException {
        if (!name.equals("javax.jnlp.PersistenceService")) throw new UnavailableServiceException(name);
        // A new service is built per lookup, whereas Java Web Start returns the same object each
        // time.
        return new PersistenceService() {
            public FileContents get(URL url) throws IOException {
                final File f = file(url);
                if (!f.exists()) throw new FileNotFoundException(url.toString());
                return new FileContents() {
                    public InputStream getInputStream() throws IOException {
                        return new FileInputStream(f);
                    }

                    public OutputStream getOutputStream(boolean overwrite) throws IOException {
                        return new FileOutputStream(f, !overwrite);
                    }
                };
            }

            public long create(URL url, long maxSize) throws IOException {
                File f = file(url);
                f.getParentFile().mkdirs();
                if (!f.createNewFile()) throw new IOException("exists: " + url);
                // Returns maxSize unreduced and never caps writes, whereas Java Web Start may
                // grant less.
                return maxSize;
            }
        };
    }

    private static File file(URL url) throws IOException {
        File dir = new File(System.getProperty("java.io.tmpdir"), "jnlp-persistence");
        return new File(dir, URLEncoder.encode(url.toString(), "UTF-8"));
    }
}
