package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

class TemplateParserTest {

  private static ExecutionContext context() {
    Map<String, Class> formatters = new HashMap<>();
    formatters.put("RSSBUS.FORMATTERS.TRUNCATE", TruncateFunction.class);
    formatters.put("RSSBUS.FORMATTERS.CAPITALIZE", CapitalizeFormatter.class);
    RsbItem input = new RsbItem("_input");
    input.putValue("name", "hello world");
    ExecutionContext ctx = new ExecutionContext(new ClassRegistry(formatters), input, null);
    ctx.getItem("out").putValue("state", "done");
    return ctx;
  }

  @Test
  void literalTextWithEscapedBracketsNeedsNoContext() {
    TemplateParser p = new TemplateParser("a \\[b] c", null);
    assertFalse(p.isFormatted());
    assertEquals("a [b] c", p.evaluate(null));
  }

  @Test
  void attributesOfCurrentAndNamedItemsPassThroughFormatters() {
    TemplateParser p = new TemplateParser("[name | truncate(5) | capitalize]: [out.state]", null);
    assertEquals("Hello: done", p.evaluate(context()));
  }

  @Test
  void formatterArgumentsMayBeQuotedOrExpressions() {
    ExecutionContext ctx = context();
    ctx.getItem("cfg").putValue("len", "2");
    assertEquals("he|hel", new TemplateParser("[name | truncate([cfg.len])]|[name | truncate('3')]", null).evaluate(ctx));
  }

  @Test
  void unclosedExpressionIsRejected() {
    assertThrows(LocatedException.class, () -> new TemplateParser("x [name", null));
  }

  @Test
  void unknownItemIsAnError() {
    assertThrows(ApiException3.class, () -> new TemplateParser("[nope.x]", null).evaluate(context()));
  }
}
