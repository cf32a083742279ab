package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class FeedItemTagTest {

  @Test
  void pushSendsItemWithTitleToTheCallAndRestoresIt() {
    RsbItem row = new RsbItem("row");
    row.putValue("name", "Acme");
    ExecutionContext ctx = new ExecutionContext(new ClassRegistry(null), new RsbItem("_input"), null);
    ctx.getItem("row").assignFrom(row, false);
    List<String> titles = new ArrayList<>();
    ctx.pushVisitor((c, item) -> titles.add(item.getValue("rss:title")));

    TagElement t = new TagElement(new Loader("push.rsb", 0), 1, "rsb:push");
    t.attributes.add(new TagAttribute("item", "row"));
    t.attributes.add(new TagAttribute("title", "Company [row.name]"));
    t.attributes.add(new TagAttribute("desc", "-"));
    new FeedItemTag(t).process(ctx);

    assertEquals(List.of("Company Acme"), titles);
    assertNull(ctx.findItem("row").getValue("rss:title"));
  }

  @Test
  void pushWithoutReceivingCallIsAnError() {
    ExecutionContext ctx = new ExecutionContext(new ClassRegistry(null), new RsbItem("_input"), null);
    TagElement t = new TagElement(new Loader("push.rsb", 0), 1, "rsb:push");
    org.junit.jupiter.api.Assertions.assertThrows(ParseException.class, () -> new FeedItemTag(t).process(ctx));
  }
}
