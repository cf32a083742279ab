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
        client.setRecordPaths(new ArrayList<>(Arrays.asList("/json/records", "/json/records/OrderItems/records")));
        Hashtable<String, String> keys = new Hashtable<>();
        keys.put("/json/records/Id", "OrderId");
        keys.put("/json/records/OrderItems/records/Id", "Id");
        client.setKeyMap(keys);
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
}
