package ZenriRel;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

// The connection-property catalogs known per platform (jdbc, apiserver, ...).
public final class PropertyCatalog
{
    private static final ConcurrentHashMap<String, ConnectionPropertySource> SOURCES = new ConcurrentHashMap<String, ConnectionPropertySource>();

    private PropertyCatalog()
    {
    }

    public static void register(String platform, ConnectionPropertySource source)
    {
        SOURCES.put(keyOf(platform), source);
    }

    public static SliceIterator lookup(String platform)
    {
        ConnectionPropertySource source = SOURCES.get(keyOf(platform));
        return source == null ? null : new SliceIterator(source);
    }

    private static String keyOf(String platform)
    {
        return platform == null ? "" : platform.toLowerCase(Locale.ROOT);
    }
}
