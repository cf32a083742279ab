package ZenriRel;

// Turns a statement back into request text.
public abstract class BaseSerializer
{
    public abstract String serialize(AbstractLoadStatement statement) throws Exception;
}
