// Stand-in for the Java Web Start API (javax.jnlp is served by no package registry).
package javax.jnlp;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public interface PersistenceService
{
    FileContents get(URL url) throws MalformedURLException, IOException, FileNotFoundException;
    long create(URL url, long maxSize) throws MalformedURLException, IOException;
}
