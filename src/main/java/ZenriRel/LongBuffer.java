package ZenriRel;

public class LongBuffer {
   private int size = 0;
   private long[] values = null;

   public LongBuffer() {
      this.reset();
   }

   public void reset() {
      this.size = 0;
      // Contents are dropped by replacing the array with a fresh one of capacity 10, rather than
      // by reusing the old one.
      this.values = new long[10];
   }
}
