package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class RequiredSettingValidatorTest {

  private static RequiredSettingValidator validator(String... attrs) {
    TagElement t = new TagElement(new Loader("check.rsb", 0), 3, "rsb:validate");
    for (int i = 0; i < attrs.length; i += 2) {
      t.attributes.add(new TagAttribute(attrs[i], attrs[i + 1]));
    }
    return new RequiredSettingValidator(t);
  }

  private static ExecutionContext context(String user) {
    RsbItem input = new RsbItem("_input");
    if (user != null) {
      input.putValue("user", user);
    }
    return new ExecutionContext(new ClassRegistry(null), input, null);
  }

  @Test
  void presentSettingPasses() {
    assertDoesNotThrow(() -> validator("attr", "user").process(context("bob")));
  }

  @Test
  void blankSettingFailsWithGivenCodeAndMessage() {
    LocatedException e = assertThrows(LocatedException.class,
        () -> validator("attr", "user", "code", "auth", "message", "User is needed.").process(context(" ")));
    assertEquals("auth", e.getCode());
    assertEquals("User is needed.", e.getMessage());
  }

  @Test
  void missingItemFailsWithDefaultMessage() {
    LocatedException e = assertThrows(LocatedException.class, () -> validator("attr", "cfg.user").process(context("bob")));
    assertEquals("The user setting is required.", e.getMessage());
  }
}
