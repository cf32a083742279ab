package ZenriRel;

import java.util.Map;
import java.util.Vector;

// A result row read from an RsbItem: a vector item is read by column position, a hash item by attribute name.
public class ResultRow extends ConfigMap
{
    private final RsbItem item;

    public ResultRow(RsbItem item, boolean enabled) throws ApiException3
    {
        this.item = item;
        setEnabled(enabled);
        if (item.isVectorBased())
        {
            setColumnIndex(item.getKeyIndex());
            setValues(item.getItemValues());
        }
        else
        {
            for (Object entry : item.getAttributeMap().entrySet())
            {
                Map.Entry attribute = (Map.Entry) entry;
                String name = String.valueOf(attribute.getKey());
                if (attribute.getValue() instanceof Vector)
                {
                    for (Object value : (Vector) attribute.getValue())
                        add(name, value == null ? null : value.toString());
                }
                else
                {
                    put(name, attribute.getValue() == null ? null : attribute.getValue().toString());
                }
            }
        }
    }

    public static ResultRow of(PropertyMap row) throws ApiException3
    {
        RsbItem item = new RsbItem();
        for (String key : row.keys())
        {
            Vector values = new Vector();
            for (int i = 0; i < row.count(key); i++)
                values.add(row.getValueAt(key, i));
            item.putValues(key, values);
        }
        return new ResultRow(item, true);
    }

    public RsbItem getItem()
    {
        return item;
    }
}
