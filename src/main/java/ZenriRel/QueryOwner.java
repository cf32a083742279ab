package ZenriRel;

public interface QueryOwner {
}
