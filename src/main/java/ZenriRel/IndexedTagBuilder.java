package ZenriRel;

public interface IndexedTagBuilder {
}
