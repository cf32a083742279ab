package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AzureAdTokenClientTest {

    @Test
    void errorDescriptionIsPreferredOverTheErrorCode() {
        JsonReader reply = new JsonReader("{\"error\":\"invalid_grant\",\"error_description\":\"AADSTS50126: bad password\"}");
        assertEquals("AADSTS50126: bad password", AzureAdTokenClient.errorOf(reply));
    }

    @Test
    void errorCodeIsUsedWithoutADescription() {
        JsonReader reply = new JsonReader("{\"error\":\"invalid_client\"}");
        assertEquals("invalid_client", AzureAdTokenClient.errorOf(reply));
    }
}
