package ZenriRel;

// A property of the entity type an operation returns.
public class EntityProperty {
    public final String name;

    public EntityProperty(String name) {
        this.name = name;
    }
}
