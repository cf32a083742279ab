package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MetadataDatabaseMetaDataTest {
    private final List<Object[]> calls = new ArrayList<Object[]>();

    private MetadataDatabaseMetaData metadata(String escape) {
        MetaDataSource source = (MetaDataSource) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { MetaDataSource.class }, (proxy, method, args) -> {
                    calls.add(args);
                    return null;
                });
        return new MetadataDatabaseMetaData(source, new MetaDataSettings(escape));
    }

    @Test
    void matchAllPatternsAskTheSourceForEveryName() throws Exception {
        metadata(null).getColumns("", null, "Account", "%");
        assertArrayEquals(new Object[] { null, null, "Account", null }, calls.get(0));
    }

    @Test
    void escapedWildcardsReachTheSourceAsPlainCharacters() throws Exception {
        metadata("\\").getTables(null, null, "My\\_Table\\\\x", null);
        metadata("!").getPrimaryKeys(null, null, "Rate!%");
        assertArrayEquals(new Object[] { null, null, "My_Table\\x", null }, calls.get(0));
        assertArrayEquals(new Object[] { null, null, "Rate%" }, calls.get(1));
    }
}
