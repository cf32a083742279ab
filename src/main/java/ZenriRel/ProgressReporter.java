/*
 * Callback interface for progress: text messages and row counts, each paired with a percent done.
 */
package ZenriRel;

public interface ProgressReporter
{
  public void onMessage(int percentDone, String msg);

  public void onProgress(long rows, int percentDone);
}
