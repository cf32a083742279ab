package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class FeedResultTest {

  @Test
  void errorElementGivesCodeAndMessage() {
    FeedResult result = new FeedResult(null);
    result.append("<rss>");
    result.append("<rsb:error code=\"404\">Not found</rsb:error>");
    result.append("</rss>");
    assertEquals("404", result.getErrorCode());
    assertEquals("Not found", result.getErrorMessage());
  }

  @Test
  void feedWithoutErrorHasNoCode() {
    FeedResult result = new FeedResult(null);
    result.append("<rss><item/></rss>");
    assertNull(result.getErrorCode());
  }
}
