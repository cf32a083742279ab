package ZenriRel;

import java.util.EnumMap;
import java.util.Map;

// The driver-wide settings registered per connection property (e.g. CreateSchemaProcedures).
public final class ConfigLookup
{
    private static final Map<ConnectionProperty, Object> SETTINGS = new EnumMap<ConnectionProperty, Object>(ConnectionProperty.class);

    private ConfigLookup()
    {
    }

    public static synchronized Object lookup(ConnectionProperty property)
    {
        return SETTINGS.get(property);
    }
}
