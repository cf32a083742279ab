package ZenriRel;

public interface Capability {
}
