/*
 * Holds one StateData and two Stopwatch instances; reset resets all three together.
 */
package ZenriRel;

class StateHolder {
   public StateData primary = new StateData();
   public Stopwatch secondary = new Stopwatch();
   public Stopwatch tertiary = new Stopwatch();

   public void reset() {
      this.primary.reset();
      this.secondary.reset();
      this.tertiary.reset();
   }
}
