package ZenriRel;

import java.util.Map;

final class MapUtil {
    private MapUtil() {
    }

    public static KeyIterator keys(Map<?, ?> map) {
        return new KeyIterator(map.keySet().iterator());
    }

    public static Object get(Map<?, ?> map, Object key) {
        return map.get(key);
    }
}
