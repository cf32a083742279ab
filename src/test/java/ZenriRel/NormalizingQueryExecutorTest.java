package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class NormalizingQueryExecutorTest {

    private static NormalizingQueryExecutor layer(List<String> seen) {
        MetadataConnection2 next = (MetadataConnection2) Proxy.newProxyInstance(MetadataConnection2.class.getClassLoader(),
            new Class<?>[] { MetadataConnection2.class }, (proxy, method, args) -> {
                if (method.getName().equals("executeQuery"))
                    seen.add(((Statement2) args[0]).getCommand().getParsed().getStatement().toString());
                return null;
            });
        return new NormalizingQueryExecutor(name -> null, next);
    }

    private static Statement2 statement(String sql) throws Exception {
        return new CacheAware<Object>(null, new RequestInfo(ParsedStatement.parse(sql), 1));
    }

    @Test
    void theNextLayerGetsTheNormalisedStatement() throws Exception {
        List<String> seen = new ArrayList<String>();
        layer(seen).executeQuery(statement("SELECT Id FROM FieldDefinition WHERE DurableId = 'a' OR DurableId = 'b'"), new ParameterList(), 0);
        layer(seen).executeQuery(statement("SELECT Name AS n, COUNT(Id) FROM Account GROUP BY n"), new ParameterList(), 0);
        assertEquals("SELECT Id FROM FieldDefinition WHERE DurableId IN ('a', 'b')", seen.get(0));
        assertEquals("SELECT Name AS n, COUNT(Id) FROM Account GROUP BY Name", seen.get(1));
    }

    @Test
    void passThroughModeRefusesDataChanges() throws Exception {
        Statement2 insert = statement("INSERT INTO Account (Name) VALUES ('a')");
        insert.setProperty("QueryPassthrough", "true");
        assertThrows(ApiException3.class, () -> layer(new ArrayList<String>()).executeQuery(insert, new ParameterList(), 0));
    }
}
