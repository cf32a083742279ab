/*
 * Collects per-entry int flags from several buffers into one growing array, with running filled
 * and skipped counts and the latest non-null error. Each append writes at offset filledCount +
 * skippedCount, right after the entries already held.
 */
package ZenriRel;

public class IntRunBuffer {
    public int filledCount = 0;
    public int skippedCount = 0;
    public Exception error;
    public int[] flags;

    public void append(IntRunBuffer data) {
        // Grows the array first, so the copy or marking below fits after the used entries.
        this.ensureCapacity(data.filledCount + data.skippedCount);
        if (data.flags != null) {
            System.arraycopy(data.flags, 0, this.flags, this.filledCount + this.skippedCount, data.filledCount + data.skippedCount);
        } else {
            // With no source flags, only the filled entries are set to 1; the skipped ones stay 0.
            for(int i = 0; i < data.filledCount; ++i) {
                this.flags[this.filledCount + this.skippedCount + i] = 1;
            }
        }

        this.filledCount += data.filledCount;
        this.skippedCount += data.skippedCount;
        if (data.error != null) {
            this.error = data.error;
        }

    }

    private void ensureCapacity(int pos) {
        if (this.flags == null) {
            this.flags = new int[1024];
        }

        while(true) {
            if (this.flags.length < pos + this.filledCount + this.skippedCount) {
                if (this.flags.length != Integer.MAX_VALUE) {
                    // Doubles the length, e.g. 1024 to 2048, and caps at Integer.MAX_VALUE on
                    // overflow.
                    int newSize = this.flags.length << 1;
                    if (newSize < 0) {
                        newSize = Integer.MAX_VALUE;
                    }

                    int[] newFlags = new int[newSize];
                    System.arraycopy(this.flags, 0, newFlags, 0, this.filledCount + this.skippedCount);
                    this.flags = newFlags;
                    continue;
                }
            }

            return;
        }
    }
}
