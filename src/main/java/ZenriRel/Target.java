package ZenriRel;

public interface Target {
}
