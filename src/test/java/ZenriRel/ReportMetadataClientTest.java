package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import org.junit.jupiter.api.Test;

class ReportMetadataClientTest {
    private final List<String> seen = new ArrayList<>();

    private ReportMetadataClient client(ApiRequest request) {
        ReportMetadataClient client = new ReportMetadataClient(request);
        client.setPaths(new ArrayList<>(Arrays.asList("/json/records", "/json/records/OrderItems/records")));
        Hashtable<String, String> keys = new Hashtable<>();
        keys.put("/json/records/Id", "OrderId");
        keys.put("/json/records/OrderItems/records/Id", "Id");
        client.setMappings(keys);
        Hashtable<String, String[]> errors = new Hashtable<>();
        errors.put("errorcodepath", new String[] {"/json/errorCode"});
        errors.put("errormessagepath", new String[] {"/json/message"});
        client.setErrorHandler(new JsonErrorHandler(errors));
        client.setListener(new Listener() {
            @Override
            public void onRecord(ApiRequest record) {
                seen.add(record.getRecord().get("OrderId") + "/" + record.getRecord().get("Id"));
            }
        });
        return client;
    }

    private static void feed(ReportMetadataClient client, String json) throws Exception {
        client.reset();
        client.characters(json.toCharArray(), 0, json.length());
        client.finish();
    }

    @Test
    void eachNestedItemIsARecordCarryingItsParentsValues() throws Exception {
        feed(client(new ApiRequest(new ConfigMap())), "{\"records\":[{\"attributes\":{\"type\":\"Order\"},\"Id\":\"801A\",\"OrderItems\":"
            + "{\"records\":[{\"Id\":\"802A\"},{\"Id\":\"802B\"}]}},{\"Id\":\"801B\",\"OrderItems\":{\"records\":[{\"Id\":\"802C\"}]}}]}");

        assertEquals(Arrays.asList("801A/802A", "801A/802B", "801B/802C"), seen);
    }

    @Test
    void anErrorBodyBecomesTheErrorOfTheCall() {
        ParseException error = assertThrows(ParseException.class,
            () -> feed(client(new ApiRequest(new ConfigMap())), "[{\"errorCode\":\"INVALID_FIELD\",\"message\":\"No such column 'Foo'\"}]"));

        assertTrue(Strings.getMessage(error).contains("[INVALID_FIELD] No such column 'Foo'"), Strings.getMessage(error));
        assertTrue(seen.isEmpty());
    }

    @Test
    void wildcardPathsTakeTheKeyAsAValueAndKeepNestedSchemasAsJson() throws Exception {
        ApiRequest request = new ApiRequest(new ConfigMap());
        ReportMetadataClient client = new ReportMetadataClient(request);
        client.setPaths(new ArrayList<>(Arrays.asList("/picklistFieldValues/*", "/picklistFieldValues/*/values")));
        Hashtable<String, String> mappings = new Hashtable<>();
        mappings.put("/json/picklistFieldValues/%", "column_name");
        client.setMappings(mappings);
        Hashtable<String, String> schemas = new Hashtable<>();
        schemas.put("/json/picklistFieldValues/%/controllerValues", "controllerValuesList");
        client.setNestedSchemas(schemas);
        client.setMode(ReportMetadataClient.DEFAULT_MODE);
        client.setListener(new Listener() {
            @Override
            public void onRecord(ApiRequest record) {
                ConfigMap v = record.getRecord();
                seen.add(v.get("column_name") + "|" + v.get("value") + "|" + v.get("defaultValue.value") + "|" + v.get("controllerValuesList") + "|" + v.get("validFor.1"));
            }
        });
        feed(client, "{\"picklistFieldValues\":{\"Industry\":{\"controllerValues\":{\"A\":0},\"defaultValue\":{\"value\":\"Energy\"},"
            + "\"values\":[{\"label\":\"Energy\",\"value\":\"Energy\"},{\"label\":\"Retail\",\"value\":\"Retail\"}]},"
            + "\"Type\":{\"defaultValue\":null,\"values\":[{\"value\":\"Partner\",\"validFor\":[\"3\",\"5\"]}]}}}");

        assertEquals(Arrays.asList("Industry|Energy|Energy|{\"A\":0}|null", "Industry|Retail|Energy|{\"A\":0}|null", "Type|Partner|null|null|5"), seen);
    }
}
