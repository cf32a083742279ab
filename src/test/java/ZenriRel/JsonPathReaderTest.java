package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Hashtable;
import org.junit.jupiter.api.Test;

class JsonPathReaderTest {

    @Test
    void eachItemOfARootArrayIsARecordNamedByThePathMap() throws Exception {
        JsonPathReader reader = new JsonPathReader(new ApiRequest(new ConfigMap()));
        Hashtable<String, String> paths = new Hashtable<>();
        paths.put("/appName", "appName");
        paths.put("/_embedded/user/id", "userId");
        reader.configure(paths, new ArrayList<>(), false);
        reader.parse("[{\"appName\":\"box\"},{\"appName\":\"salesforce\",\"_embedded\":{\"user\":{\"id\":\"00u1\"}}}]");

        ArrayList results = reader.getResults();
        assertEquals(2, results.size());
        assertEquals("salesforce", ((ConfigMap) results.get(1)).get("appName"));
        assertEquals("00u1", ((ConfigMap) results.get(1)).get("userId"));
        assertEquals(null, ((ConfigMap) results.get(0)).get("userId"));
    }

    @Test
    void aMalformedAnswerGivesNoRecordsUnlessStrict() throws Exception {
        JsonPathReader reader = new JsonPathReader(new ApiRequest(new ConfigMap()));
        reader.configure(new Hashtable<>(), new ArrayList<>(), false);
        reader.parse("<html>Sign in</html>");
        assertTrue(reader.getResults().isEmpty());

        reader.configure(new Hashtable<>(), new ArrayList<>(), true);
        org.junit.jupiter.api.Assertions.assertThrows(ApiException3.class, () -> reader.parse("<html>Sign in</html>"));
    }
}
