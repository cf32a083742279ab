package ZenriRel;

public interface ObjectMetadata {
}
