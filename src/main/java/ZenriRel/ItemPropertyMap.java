package ZenriRel;

public class ItemPropertyMap extends ResultRow
{
    public ItemPropertyMap(RsbItem item, boolean enabled) throws ApiException3
    {
        super(item, enabled);
    }
}
