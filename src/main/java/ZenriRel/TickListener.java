/*
 * Callback that receives a single long value on each tick.
 */
package ZenriRel;

interface TickListener {
  void onTick(long value);
}
