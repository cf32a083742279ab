package ZenriRel;

public interface BaseRecordSource {
}
