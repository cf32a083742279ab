package ZenriRel;

class IntervalNode extends Message {
   public int level;
   public long start;
   public long end;
   public int rank;
   public IntervalNode left = null;
   public IntervalNode right = null;

   /**
    * A start of -1 marks a node with no start.
    */
   public boolean hasNoStart() {
      return this.start == -1L;
   }
}
