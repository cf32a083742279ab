package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GlobMatcherTest {

  @Test
  void starAndQuestionMarkMatchTheWholeValue() {
    assertTrue(GlobMatcher.matches("account.csv", "*.csv"));
    assertTrue(GlobMatcher.matches("a1b", "a?b"));
    assertFalse(GlobMatcher.matches("account.csv.bak", "*.csv"));
    assertFalse(GlobMatcher.matches("ab", "a?b"));
  }
}
