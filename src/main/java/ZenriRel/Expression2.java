package ZenriRel;

public abstract class Expression2 extends FieldExpression
{
    protected Expression2(String text, String alias, boolean translated)
    {
        super(text, alias, translated);
    }

    public boolean hasMarker(String markerName)
    {
        return markerName != null && markerName.equalsIgnoreCase(getAlias());
    }

    public String getText()
    {
        return getName();
    }

    public boolean isTranslated()
    {
        return isExplicitAlias();
    }
}
