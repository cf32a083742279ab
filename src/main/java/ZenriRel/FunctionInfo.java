package ZenriRel;

import java.util.HashMap;
import java.util.Map;

public class FunctionInfo
{
    private final String catalog;
    private final String schema;
    private final String name;
    private final String description;
    private final int functionType;
    private final String specificName;
    private final Map<String, String> properties = new HashMap<String, String>();

    public FunctionInfo(String catalog, String schema, String name, String description, int functionType, String specificName)
    {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.description = description;
        this.functionType = functionType;
        this.specificName = specificName == null ? name : specificName;
    }

    public String getCatalog()
    {
        return catalog;
    }

    public String getSchema()
    {
        return schema;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public int getFunctionType()
    {
        return functionType;
    }

    public String getSpecificName()
    {
        return specificName;
    }

    public String getProperty(String key)
    {
        return key == null ? null : properties.get(key.toLowerCase());
    }
}
