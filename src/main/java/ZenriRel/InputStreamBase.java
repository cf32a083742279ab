package ZenriRel;

import java.io.IOException;
import java.io.InputStream;

public abstract class InputStreamBase extends InputStream {

  public abstract boolean hasRemaining() throws IOException;
}
