package ZenriRel;

public interface BaseWriter {
}
