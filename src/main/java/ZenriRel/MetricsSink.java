package ZenriRel;

public interface MetricsSink {
    void recordAttribute(String name);

    void updateCounts(int poolHits, int poolSize, int emptyItems);
}
