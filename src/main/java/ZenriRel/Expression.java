package ZenriRel;

public interface Expression extends DeepCloneable
{
    boolean isEmpty();

    Value getNode();

    default void accept(Visitor visitor) throws Exception
    {
        visitor.visit(this);
    }
}
