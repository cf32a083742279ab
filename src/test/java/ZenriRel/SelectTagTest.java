package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class SelectTagTest {

  private static TagElement tag(TagElement parent, String name, String... attrs) {
    TagElement t = new TagElement(new Loader("select.rsb", 0), 1, name);
    for (int i = 0; i < attrs.length; i += 2) {
      t.attributes.add(new TagAttribute(attrs[i], attrs[i + 1]));
    }
    if (parent != null) {
      parent.addChild(t);
    }
    return t;
  }

  private static String run(String value) {
    RsbItem input = new RsbItem("_input");
    input.putValue("type", value);
    ExecutionContext ctx = new ExecutionContext(new ClassRegistry(null), input, null);

    TagElement select = tag(null, "rsb:select", "value", "[type]");
    TagElement glob = tag(select, "rsb:case", "value", "acc*", "match", "glob");
    glob.handler = new ValueMatcher(glob);
    TagElement set1 = tag(glob, "rsb:set", "item", "out", "attr", "kind", "value", "account");
    set1.handler = new XslAttributeElement(set1);
    TagElement regex = tag(select, "rsb:case", "value", "^con", "match", "regex");
    regex.handler = new ValueMatcher(regex);
    TagElement set2 = tag(regex, "rsb:set", "item", "out", "attr", "kind", "value", "contact");
    set2.handler = new XslAttributeElement(set2);

    new SelectTag(select).process(ctx);
    return ctx.findItem("out") == null ? null : ctx.findItem("out").getValue("kind");
  }

  @Test
  void runsTheCaseWhoseGlobMatches() {
    assertEquals("account", run("accounts"));
  }

  @Test
  void runsTheCaseWhoseRegexMatches() {
    assertEquals("contact", run("contacts"));
  }

  @Test
  void runsNothingWhenNoCaseMatches() {
    assertNull(run("lead"));
  }
}
