package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class BaseQueryExecutorTest {

    private static MetadataConnection2 next(List<Object> seen, Object result) {
        return (MetadataConnection2) Proxy.newProxyInstance(MetadataConnection2.class.getClassLoader(), new Class<?>[] { MetadataConnection2.class },
            (proxy, method, args) -> {
                seen.add(args == null ? null : args[1]);
                return result;
            });
    }

    @Test
    void parametersReachTheNextLayerAsParameterList() throws Exception {
        List<Object> seen = new ArrayList<Object>();
        BaseQueryExecutor layer = new BaseQueryExecutor(name -> null, next(seen, null)) { };
        ElementList elements = new ElementList();
        elements.add(null);
        Statement2 statement = new CacheAware<Object>(null, new RequestInfo(ParsedStatement.parse("SELECT Id FROM Account"), 1));
        layer.executeQuery(statement, elements, 0);
        assertInstanceOf(ParameterList.class, seen.get(0));
        assertEquals(1, ((ParameterList) seen.get(0)).size());
    }

    @Test
    void aResultThatIsNoQueryResultIsRefused() throws Exception {
        Result plain = (Result) Proxy.newProxyInstance(Result.class.getClassLoader(), new Class<?>[] { Result.class }, (p, m, a) -> null);
        BaseQueryExecutor layer = new BaseQueryExecutor(name -> null, next(new ArrayList<Object>(), plain)) { };
        Statement2 statement = new CacheAware<Object>(null, new RequestInfo(ParsedStatement.parse("SELECT Id FROM Account"), 1));
        assertThrows(ApiException3.class, () -> layer.executeQuery(statement, new ParameterList(), 0));
    }
}
