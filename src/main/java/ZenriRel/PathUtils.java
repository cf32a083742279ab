package ZenriRel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

// File access for a request context; mode flag 2 creates missing parent directories on write.
public class PathUtils {

  private static final int CREATE_PARENTS = 2;

  private static File resolve(String path) {
    String name = path.trim();
    if (name.equals("~") || name.startsWith("~/") || name.startsWith("~\\")) {
      name = System.getProperty("user.home") + name.substring(1);
    }
    return new File(name);
  }

  public static InputStream openInput(Object context, String path, int mode) throws ParseException {
    File file = resolve(path);
    try {
      return new BufferedInputStream(new FileInputStream(file));
    } catch (IOException e) {
      throw failure("Could not open the file [" + file.getPath() + "] for reading", e);
    }
  }

  public static InputStream openRead(Object context, String path, int mode) throws ParseException {
    return openInput(context, path, mode);
  }

  public static InputStream openStream(Object context, String path, int mode) throws ParseException {
    return openInput(context, path, mode);
  }

  public static OutputStream openOutput(Object context, String path, int mode, boolean append) throws ParseException {
    File file = resolve(path);
    try {
      File parent = file.getAbsoluteFile().getParentFile();
      if ((mode & CREATE_PARENTS) != 0 && parent != null && !parent.exists()) {
        Files.createDirectories(parent.toPath());
      }
      return new BufferedOutputStream(new FileOutputStream(file, append));
    } catch (IOException e) {
      throw failure("Could not open the file [" + file.getPath() + "] for writing", e);
    }
  }

  public static OutputStream openWrite(Object context, String path, int mode, boolean append) throws ParseException {
    return openOutput(context, path, mode, append);
  }

  public static byte[] readBytes(Object context, String path, int mode) throws ParseException {
    File file = resolve(path);
    try {
      return Files.readAllBytes(file.toPath());
    } catch (IOException e) {
      throw failure("Could not read the file [" + file.getPath() + "]", e);
    }
  }

  public static void writeFile(Object context, byte[] data, String path, int mode) throws ParseException {
    write(context, data, path, mode, false);
  }

  public static void saveFile(Object context, byte[] data, String path, int mode) throws ParseException {
    write(context, data, path, mode, false);
  }

  public static void writeFile(Object context, String text, String path, int mode, boolean append) throws ParseException {
    writeText(context, text, path, mode, append, StandardCharsets.UTF_8.name());
  }

  public static void writeText(Object context, String text, String path, int mode, boolean append, String charset)
      throws ParseException {
    Charset cs = StringUtil2.isBlank(charset) ? StandardCharsets.UTF_8 : Charset.forName(charset.trim());
    write(context, text == null ? new byte[0] : text.getBytes(cs), path, mode, append);
  }

  private static void write(Object context, byte[] data, String path, int mode, boolean append) throws ParseException {
    try (OutputStream out = openOutput(context, path, mode, append)) {
      out.write(data);
    } catch (IOException e) {
      throw failure("Could not write the file [" + path + "]", e);
    }
  }

  private static ParseException failure(String message, IOException cause) {
    return new ParseException("PathUtils", message + ": " + cause.getMessage(), cause);
  }
}
