// Stand-in for the Java Web Start API (javax.jnlp is served by no package registry).
package javax.jnlp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface FileContents
{
    InputStream getInputStream() throws IOException;
    OutputStream getOutputStream(boolean overwrite) throws IOException;
}
