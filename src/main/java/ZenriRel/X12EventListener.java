package ZenriRel;

/**
 * X12-specific version of the {@link BaseEdiListener} interface that also
 * receives segment flags.
 */
public interface X12EventListener extends BaseEdiListener {
    /**
     * Reports the flags of a segment.
     * @param position Position of the segment.
     * @param rowCount Row count of the segment.
     * @param flags Flags of this segment.
     */
    void onFlags(int position, int rowCount, boolean[] flags);
}
