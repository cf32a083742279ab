package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class RsbItemTest {

  @Test
  void indexedNamesReadAndCountValues() {
    RsbItem item = new RsbItem("in");
    item.putValue("tags#1", "a");
    item.putValue("tags#2", "b");
    assertEquals("b", item.getValue("tags#2"));
    assertEquals("2", item.getValue("tags#"));
    assertEquals(2, item.countValues("tags"));
  }

  @Test
  void plainNameOfMultiValuedAttributeIsAmbiguous() {
    RsbItem item = new RsbItem("in");
    item.putValue("tags#1", "a");
    item.putValue("tags#2", "b");
    assertThrows(ApiException3.class, () -> item.getValue("tags"));
  }

  @Test
  void prefixPatternListsOnlyThatNamespace() {
    RsbItem item = new RsbItem("in");
    item.putValue("rss:title", "t");
    item.putValue("rss:link", "l");
    item.putValue("name", "n");
    assertEquals(Arrays.asList("rss:link", "rss:title"), sorted(item.listKeys("rss:*", false)));
    assertEquals("2", item.getValue("rss:*#"));
  }

  @Test
  void valuesAreFoundInParentItems() {
    RsbItem parent = new RsbItem("parent");
    parent.putValue("user", "bob");
    RsbItem child = new RsbItem("child");
    child.addParent(parent);
    assertEquals("bob", child.getValue("user"));
    assertEquals(null, child.getStringValue("user", false));
  }

  private static java.util.List<Object> sorted(java.util.Vector keys) {
    Object[] a = keys.toArray();
    Arrays.sort(a);
    return Arrays.asList(a);
  }
}
