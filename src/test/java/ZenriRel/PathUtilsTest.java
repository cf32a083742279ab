package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

class PathUtilsTest {

  @Test
  void writesIntoNewDirectoriesAndAppends() throws Exception {
    Path dir = Files.createTempDirectory("pathutils");
    String path = new File(dir.toFile(), "a/b/schema.rsd").getPath();
    PathUtils.writeText(null, "héllo", path, 2, false, "utf-8");
    PathUtils.writeFile(null, " world", path, 2, true);
    assertEquals("héllo world", new String(PathUtils.readBytes(null, path, 2), StandardCharsets.UTF_8));
  }

  @Test
  void reportsMissingFileAsParseException() {
    assertThrows(ParseException.class, () -> PathUtils.openInput(null, "/no/such/dir/file.csv", 2));
  }
}
