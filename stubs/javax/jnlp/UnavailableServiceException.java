// Stand-in for the Java Web Start API (javax.jnlp is served by no package registry).
package javax.jnlp;

public class UnavailableServiceException extends Exception
{
    public UnavailableServiceException(String message) {
        super(message);
    }
}
