/*
 * Callback receiving a command's status message and its affected-record and warning counts.
 */
package ZenriRel;

public interface StatusListener {
    void onStatus(int commandId, String message);
    void onCount(long recordsAffected, int warningCount);
}
