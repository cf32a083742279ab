package ZenriRel;

public interface QueryCapable extends Capability {
}
