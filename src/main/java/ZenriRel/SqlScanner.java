/*
 * Scanner over an input stream that registers itself with its listener during construction and
 * offers a close that swallows IOException.
 */
package ZenriRel;

import java.io.IOException;
import java.io.InputStream;

public class SqlScanner extends ScannerBase {

  public SqlScanner(
      InputStream in,
      ScannerListener handler,
      int startLine, int startColumn,
      boolean autoClose)
  {
    super(in, handler, startLine, startColumn, autoClose);

    // The handler is attached only after the base constructor has finished, so it receives a fully
    // built scanner.
    handler.attach(this);
  }

  public void closeQuietly() {
    try {
      close();
    } catch (IOException ex) {
      // ignored
    }
  }
}
