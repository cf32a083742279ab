package ZenriRel;

public interface ProtocolBase {
}
