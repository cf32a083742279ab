package ZenriRel;

/**
 * Maps between internal error codes and standard error codes.
 */
public class ErrorCodeMapper {

  /**
   * Maps from native code to standard code.
   *
   * @param nativeCode The native code.
   * @return The error code.
   */
  public static int toStandardCode(final int nativeCode) {
    // Only these four codes are translated; any other code passes through unchanged.
    switch (nativeCode) {
      case -6:
        return 5000;
      case -5:
        return 5003;
      case 4:
        return 5002;
      case 5:
        return 5001;
      default:
        return nativeCode;
    }
  }

  /**
   * Maps from standard code back to native code.
   *
   * @param standardCode The standard code.
   * @return The native code.
   */
  public static int toNativeCode(final int standardCode) {
    // Inverse of toStandardCode for the four mapped codes. A native 5000 passes through as 5000
    // and comes back as -6.
    switch (standardCode) {
    case 5000:
      return -6;
    case 5001:
      return 5;
    case 5002:
      return 4;
    case 5003:
      return -5;
    default:
      return standardCode;
    }
  }
}
