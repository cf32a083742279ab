package ZenriRel;

public interface ClauseSection {
}
