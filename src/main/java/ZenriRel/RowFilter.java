package ZenriRel;

public interface RowFilter {
}
