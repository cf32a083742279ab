package ZenriRel;

// What may be shown of a connection's properties, by the driver's property definitions (platform "jdbc") and where a value comes from.
public class PropertySettings
{
    private static final String PLATFORM = "jdbc";
    private static final String EXTERNAL_TOKEN = "externalToken://";

    public boolean isHidden(String name)
    {
        return findDefinition(name) == null;
    }

    public boolean isSensitive(String name)
    {
        SliceIterator definition = findDefinition(name);
        return definition != null && Strings.equalsIgnoreCase("PASSWORD", definition.elementAt(9));
    }

    public boolean isEnvironmentOverride(String name)
    {
        return name != null && System.getenv(name) != null;
    }

    public boolean isExternalToken(String name, String value)
    {
        return value != null && value.regionMatches(true, 0, EXTERNAL_TOKEN, 0, EXTERNAL_TOKEN.length());
    }

    private SliceIterator findDefinition(String name)
    {
        SliceIterator definitions = PropertyCatalog.lookup(PLATFORM);
        if (definitions == null || name == null)
            return null;
        while (definitions.advance())
        {
            if (Strings.equalsIgnoreCase(name, definitions.elementAt(0)))
                return definitions;
        }
        return null;
    }
}
