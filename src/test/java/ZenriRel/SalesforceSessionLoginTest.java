package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SalesforceSessionLoginTest {
    private static StandIn salesforce;

    @BeforeAll
    static void start() throws Exception {
        salesforce = StandIn.start();
    }

    @AfterAll
    static void stop() {
        salesforce.close();
    }

    private static ApiRequest connect(String password) {
        BindOptions options = new BindOptions("Salesforce");
        options.setProperty("LoginURL", salesforce.loginUrl());
        options.setProperty("User", salesforce.user);
        options.setProperty("Password", password);
        ApiRequest request = new ApiRequest(new ConfigMap());
        request.setAttribute("connection", options);
        return request;
    }

    @Test
    void soapLoginKeepsTheSessionAndTheInstanceItNames() throws Exception {
        ApiRequest request = connect(salesforce.password);
        ConfigMap entity = new ConfigMap();

        SalesforceSessionLogin.login(request, entity);

        assertTrue(entity.get("sessionid").startsWith("00DSI0000000001!"));
        assertEquals(salesforce.loginUrl() + "/services/Soap/c/67.0/00DSI00000000012AA",
                SalesforceSessionLogin.getInstanceUrl(request).getServerUrlBuilder().build(false));
    }

    @Test
    void wrongPasswordIsRefusedWithInvalidLogin() {
        ApiRequest request = connect("not-" + salesforce.password);

        ApiException3 e = assertThrows(ApiException3.class, () -> SalesforceSessionLogin.login(request, new ConfigMap()));
        assertTrue(e.getMessage().contains("INVALID_LOGIN"), e.getMessage());
    }
}
