/*
 * Callback receiving status codes with messages, and counts with a kind.
 */
package ZenriRel;

public interface CertificateCallback
{
    void onStatus(final int code, final String message);
    
    void onCount(final long count, final int kind);
}
