package ZenriRel;

public abstract class Expression2 extends FieldExpression
{
    private ColumnInfo columnInfo;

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

    public ColumnInfo getColumnInfo()
    {
        return columnInfo;
    }

    public void setColumnInfo(ColumnInfo columnInfo)
    {
        this.columnInfo = columnInfo;
    }
}
