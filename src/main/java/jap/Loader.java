/*
 * Turns a file spec term into a URI for load and ensureLoaded by trying each extension in turn,
 * then hands the URI to doLoad, which only constructs a File from it. Relative names are tried
 * against the URI on top of _loadContext, which starts as ".". include has an empty body, and
 * handleReadTerm throws UnsupportedOperationException.
 */
package jap;

import jap.terms.Term;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Stack;

final class Loader implements TermHandler
{
    /**
     * Tried in this order, so a name matching exactly wins over name.pl, which wins over name.pro.
     */
    private String[] _fileExtensions = new String[] { "", ".pl", ".pro" };
    
    private Stack<URI> _loadContext = new Stack<>();
    
    private PrologEngine _pl;
    private PrologParser _parser;
    
    Loader(PrologEngine pl)
    {
        _pl = pl;
        _parser = PrologParser.newInstance(this, pl.getOperators());
        try {
            _loadContext.push(new URI("."));
        } catch (URISyntaxException ex) {}
    }
    
    void load(Term filespec)
    {
        URI uri = getURI(filespec);
        doLoad(uri);
    }
    
    void ensureLoaded(Term filespec)
    {
        URI uri = getURI(filespec);
        doLoad(uri);
    }
    
    private void doLoad(URI uri)
    {
        new File(uri);
    }
    
    void include(Term filespec) {}
    
    /**
     * Builds each candidate from the term's string form plus an extension. A relative URI is first
     * resolved against the current load context, and the plain file is accepted if it exists.
     * Throws when no extension gives an existing file.
     */
    private URI getURI(Term filespec)
    {
        String basename = filespec.toString();
        for (String ext: _fileExtensions) {
            String filename = basename + ext;
            File f = new File(filename);
            URI furi = f.toURI();
            if (!furi.isAbsolute()) {
                File f2 = new File(_loadContext.peek().resolve(furi));
                if (f2.exists()) {
                    return f2.toURI();
                }
            }
            if (f.exists()) {
                return furi;
            }
        }
        throw new RuntimeException("can't find " + filespec);
    }

    public void handleReadTerm(Term t) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
