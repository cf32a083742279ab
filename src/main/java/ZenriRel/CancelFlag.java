/*
 * Volatile flag that cancel() sets, so other threads see the change.
 */
package ZenriRel;

public class CancelFlag {
    private volatile boolean cancelled = false;

    public void cancel() {
        this.cancelled = true;
    }
}
