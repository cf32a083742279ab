package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StringUtil2Test {

  @Test
  void splitsOnLiteralDelimiterWithTrimAndSkip() {
    assertArrayEquals(new String[] { "10", "0", "0", "1" }, StringUtil2.split("10.0.0.1", "."));
    assertArrayEquals(new String[] { "CN=a", "", "O=b" }, StringUtil2.split("CN=a, ,O=b ", ",", true, false));
    assertArrayEquals(new String[] { "CN=a", "O=b" }, StringUtil2.split("CN=a, ,O=b ", ",", true, true));
  }

  @Test
  void transformsByFormatCode() {
    byte[] md5 = StringUtil2.transform(6, StringUtil2.toBytes("abc"));
    assertEquals("900150983CD24FB0D6963F7D28E17F72", StringUtil2.bytesToString(StringUtil2.transform(8, md5)));
    assertEquals("00000001", StringUtil2.bytesToString(StringUtil2.transform(8, StringUtil2.intToBytes(1, 4))));
    assertArrayEquals(md5, StringUtil2.decode(8, StringUtil2.transform(8, md5)));
  }

  @Test
  void convertsBigEndianNumbers() {
    assertArrayEquals(new byte[] { 1, 2 }, StringUtil2.toBytes(258L, 2));
    assertEquals(258, StringUtil2.toInt(new byte[] { 9, 1, 2 }, 1, 2));
    assertArrayEquals(new byte[] { 0x0A, (byte) 0xBC }, StringUtil2.fromHexString("abc"));
  }

  @Test
  void matchesNamesAndPatterns() {
    assertTrue(StringUtil2.nameMatches("sha-256", "SHA256"));
    assertTrue(StringUtil2.matchesPattern("http://www.w3.org/2001/XMLSchema", "http://*/XML?chema"));
    assertFalse(StringUtil2.matchesPattern("urn:a", "urn:a*b"));
  }
}
