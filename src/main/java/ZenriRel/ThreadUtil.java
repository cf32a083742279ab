package ZenriRel;

import java.security.Provider;
import java.security.Security;

public class ThreadUtil {

  public static final byte[] EMPTY_BYTES = new byte[0];

  public static final byte[] DEFAULT_BYTES = EMPTY_BYTES;

  public static final byte[] CR = { '\r' };

  public static final byte[] LF = { '\n' };

  public static final byte[] LINE_END = { '\r', '\n' };

  public static boolean fipsMode = detectFipsMode();

  private static boolean detectFipsMode() {
    for (Provider provider : Security.getProviders()) {
      if (provider.getName().toUpperCase().contains("FIPS")) {
        return true;
      }
    }
    return false;
  }
}
