package ZenriRel;

public interface Handler {
}
