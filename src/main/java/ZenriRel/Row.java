package ZenriRel;

public class Row extends ResultRow
{
    public Row(RsbItem item, boolean enabled) throws ApiException3
    {
        super(item, enabled);
    }
}
