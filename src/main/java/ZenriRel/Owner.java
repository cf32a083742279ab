package ZenriRel;

public interface Owner {
}
