package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class UrlBuilderTest {

    @Test
    void parsesTheUrlPartsAndBuildsItBack() {
        UrlBuilder url = new UrlBuilder("https://na1.salesforce.com:8443/services/Soap/u/58.0/?a=1&b#top");
        assertEquals("na1.salesforce.com", url.getHost());
        assertEquals(8443, url.getPort());
        assertEquals("/services/Soap/u/58.0/", url.getPath());
        assertEquals("https://na1.salesforce.com:8443/services/Soap/u/58.0/?a=1&b#top", url.build(false));
    }

    @Test
    void copiesAreChangedWithoutTouchingTheOriginal() {
        UrlBuilder instance = new UrlBuilder("https://na1.salesforce.com");
        assertNull(instance.getPath());
        String data = instance.copy().addPathSegments(new String[] {"services", "data/v58.0", null, "query"}).build(false);
        assertEquals("https://na1.salesforce.com/services/data/v58.0/query", data);
        assertEquals("https://na1.salesforce.com", instance.build(false));
    }

    @Test
    void encodesSegmentsAndQueryOnlyWhenAsked() {
        UrlBuilder url = new UrlBuilder().setScheme("https").setHost("test.salesforce.com").setPath("/services/a b")
                .addQuery("q", "SELECT Id");
        assertEquals("https://test.salesforce.com/services/a b?q=SELECT Id", url.build(false));
        assertEquals("https://test.salesforce.com/services/a%20b?q=SELECT+Id", url.build(true));
    }

    @Test
    void rejectsTextThatIsNoUrl() {
        assertThrows(IllegalArgumentException.class, () -> new UrlBuilder("login.salesforce.com"));
        assertThrows(IllegalArgumentException.class, () -> new UrlBuilder("https://host:port/x"));
    }
}
