package ZenriRel;

public interface Source {
}
