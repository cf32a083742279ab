package ZenriRel;

public class TypedValue extends Value
{
    public TypedValue(int type, String text)
    {
        super(type, text);
    }
}
