package ZenriRel;

public interface SchemaDocument {
    String getText();
}
