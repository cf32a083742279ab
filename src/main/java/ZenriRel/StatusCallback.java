/*
 * Callback that receives progress as a step number together with a message describing it.
 */
package ZenriRel;

public interface StatusCallback {
  void report(int currentStep, String message);
}
