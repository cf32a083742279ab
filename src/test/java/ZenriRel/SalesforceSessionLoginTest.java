package ZenriRel;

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
    void wrongPasswordIsRefusedWithInvalidLogin() {
        ApiRequest request = connect("not-" + salesforce.password);

        ApiException3 e = assertThrows(ApiException3.class, () -> SalesforceSessionLogin.login(request, new ConfigMap()));
        assertTrue(e.getMessage().contains("INVALID_LOGIN"), e.getMessage());
    }
}
