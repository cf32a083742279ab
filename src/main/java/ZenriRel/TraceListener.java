package ZenriRel;

/**
 * Defines an interface used to report status.
 */
public interface TraceListener
{
  /**
   * Report status.
   * 
   * @param count
   *          number of bytes/records.
   */
  public void onStatus(int count);
  public void onStatusMessage(int count, String message);
  public void onNamedStatus(int count, String message, String value);

  public void onRange(int level, long offset, long size, int count);

  public void onBytes(byte [] block,
                      String container, String logical, String variant, boolean [] flags);

  public void onText(String value);
  public void onCount(int nvalues);

  /**
   * The offset is a long but the length an int, so one block is at most Integer.MAX_VALUE bytes.
   */
  public void onBlock(int level, long offset, int length, byte [] block);
}
