package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class LoaderUtilTest {

  @Test
  void splitsListsOnDefaultSeparator() {
    assertEquals(Arrays.asList("in1", "in2"), LoaderUtil.split(" in1, ,in2 ", null));
  }

  @Test
  void escapesSeparatorAndEscapeChar() {
    assertEquals("a/,b//c", LoaderUtil.escapeChars("a,b/c", new char[] { ',' }, '/'));
  }

  @Test
  void parsesProtocolNamesToMask() {
    assertEquals(0xC00 | 0x3000, LoaderUtil.parseProtocols("TLSv1.2, TLS1.3"));
    assertEquals(3072, LoaderUtil.parseProtocols("3072"));
  }

  @Test
  void resolvesRelativePathAgainstBase() {
    String base = new File("base").getAbsolutePath();
    assertEquals(new File(base, "lib" + File.separator + "a.rsb").getPath(),
        LoaderUtil.resolvePath(null, base, "sub/../lib/a.rsb".replace('/', File.separatorChar)));
    assertEquals(0, LoaderUtil.toInt("12px"));
  }

  @Test
  void operationNameMapsToItsOpsTypeName() {
    assertEquals("salesforceadoops.select", LoaderUtil.c("salesforceadoSelect"));
    assertEquals(null, LoaderUtil.c("select"));
  }
}
