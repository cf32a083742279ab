package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class DateUtilTest {

  @Test
  void parsesOffsetAndFormatsDotNetPatterns() {
    DateUtil date = DateUtil.parse("2024-03-05T14:07:09.123+09:00");
    assertEquals(0, date.getKind());
    assertEquals("2024-03-05T14:07:09.123+09:00", date.format("yyyy-MM-dd'T'HH:mm:ss.fffzzz"));
    assertEquals("2024-03-05T05:07:09Z", date.toUtc().format("yyyy-MM-dd'T'HH:mm:ssZ"));
    assertEquals("Tuesday, March 5 02 PM", date.format("dddd, MMMM d hh tt"));
  }

  @Test
  void dateOnlyValueKeepsKindAndClampsMonthEnd() {
    DateUtil date = DateUtil.parse("2024-01-31");
    assertEquals(1, date.getKind());
    date.addMonths(1);
    assertEquals("2024-02-29", date.toString());
  }

  @Test
  void ticksCountFromYearOne() {
    assertEquals(621355968000000000L, DateUtil.parse("1970-01-01T00:00:00Z").getTicks());
    assertEquals(621355968000000000L + 10000L, DateUtil.parse("1970-01-01 00:00:00.001Z").getTicks());
  }

  @Test
  void rejectsTextThatIsNoDate() {
    assertThrows(IllegalArgumentException.class, () -> DateUtil.parse("next tuesday"));
  }

  @Test
  void diffCountsWholeUnitsFromThisDateToTheOther() {
    DateUtil start = DateUtil.parse("2024-03-01T00:00:00Z");
    DateUtil end = DateUtil.parse("2024-03-03T12:30:00Z");
    assertEquals(2, start.diff(end, 0));
    assertEquals(60, start.diff(end, 1));
    assertEquals(-3630, end.diff(start, 2));
  }
}
