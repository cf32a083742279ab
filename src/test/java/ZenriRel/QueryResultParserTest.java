package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class QueryResultParserTest {
    private static StandIn salesforce;

    @BeforeAll
    static void start() throws Exception {
        salesforce = StandIn.start();
    }

    @AfterAll
    static void stop() {
        salesforce.close();
    }

    private static ConfigMap[] call(ApiRequest session, SoapCallInvoker.SoapOperation operation, String element, String value) throws Exception {
        return session.execute(new ActionHandler() {
            public void execute(ApiRequest request) throws ApiException3 {
                ClientProvider envelope = new ClientProvider(request);
                envelope.addSessionHeader(request).addQueryOptions("3");
                envelope.getBody().addEmptyElement(operation.getName()).queueEntry("xmlns", envelope.getNamespace())
                        .addTypedElement(element, value).close();
                QueryResultParser parser = new QueryResultParser(request);
                parser.setDisableLocator(true);
                parser.setRootPath("/Envelope/Body/" + operation.getName() + "Response/result/records");
                SoapCallInvoker call = new SoapCallInvoker(request, parser);
                call.setRequestTarget(SalesforceSessionLogin.getInstanceUrl(request).getServerUrlBuilder().build(false));
                call.setSoapActionFor(envelope.getNamespace(), operation);
                call.setRequestBody(envelope);
                call.execute();
                parser.execute();
            }

            public String getOperationName() {
                return operation.getName();
            }
        }, new ConfigMap());
    }

    @Test
    void accountRowsComePagedByBatchSizeThroughQueryMore() throws Exception {
        ConnectionContext options = new ConnectionContext("Salesforce");
        options.setProperty("LoginURL", salesforce.loginUrl());
        options.setProperty("User", salesforce.user);
        options.setProperty("Password", salesforce.password);
        ApiRequest session = new ApiRequest(new ConfigMap());
        session.setAttribute("connection", options);
        SalesforceSessionLogin.login(session, new ConfigMap());

        List<Integer> pages = new ArrayList<>();
        List<String> names = new ArrayList<>();
        ConfigMap[] rows = call(session, SoapCallInvoker.SoapOperation.QUERY, "queryString",
                "SELECT Name, Owner.Name FROM Account WHERE Industry != 'Banking' ORDER BY Name");
        while (true) {
            pages.add(rows.length);
            for (ConfigMap row : rows) {
                names.add(row.get("Name") + "/" + row.get("Owner/Name"));
            }
            String next = rows[rows.length - 1].get("rows@next");
            if (Strings.isEmpty(next)) {
                break;
            }
            rows = call(session, SoapCallInvoker.SoapOperation.QUERY_MORE, "queryLocator", next);
        }

        assertEquals(List.of(3, 3), pages);
        assertEquals(List.of("Acme Energy/Stand-In Admin", "Globex Retail/Stand-In Admin", "Initech/Stand-In Admin",
                "Sunrise Solar/Stand-In Admin", "Umbrella Farms/Stand-In Admin", "Vandelay Industries/Stand-In Admin"), names);
    }
}
