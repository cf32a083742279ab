package ZenriRel;

// How far the server may evaluate an IN condition: fully, in chunks of at most getLimit() values, or only client side.
public class RestrictedIn
{
    public enum Type
    {
        None,
        RestrictedIn,
        EvaluativeIn,
        Ultimate
    }

    private final Type type;
    private final int limit;

    public RestrictedIn(Type type, int limit)
    {
        this.type = type;
        this.limit = limit;
    }

    public int getLimit()
    {
        return limit;
    }

    public boolean isRestricted()
    {
        return type != Type.None;
    }

    public boolean isTrimmable()
    {
        return type == Type.RestrictedIn;
    }
}
