/*
 * Callback that receives a status type code with a status message.
 */
package ZenriRel;

public interface StatusListener2
{
    void onStatus(int statusType, final String statusMessage);
}
