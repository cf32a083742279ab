package ZenriRel;

public interface BasicSource {
}
