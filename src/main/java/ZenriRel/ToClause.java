package ZenriRel;

final class ToClause extends ClauseBase {
  
   private CloneableList<NameValuePair2> withOptions = new CloneableList<>();
  
   public ToClause() {
      super();
   }
   
   public ToClause(ResultCursor3 records) throws Exception {
      super(records);
      records.setFilter("TO");
      RecipientReader reader = new RecipientReader(records);
      while (true) {
         reader.advance();
         items.add(reader.current());
         if (!records.nextRecord().matches(",")) {
            break;
         }
         records.peekRecord(); // Skip the comma
      }
      if (records.nextRecord().matches("WITH")) {
         records.peekRecord(); // Skip WITH keyword
         do {
            final NameValuePair2 pair = new NameValuePair2();
            pair.name = records.peekRecord().value;
            pair.value = records.peekRecord().value;
            withOptions.add(pair);
         } while (records.nextRecord().isEnd() == false);
      }
   }
   
   @Override
   public Object clone() {
      final ToClause clause = new ToClause();
      clause.items = this.items;
      clause.aliases = this.aliases;
      clause.kind = this.kind;
      clause.flags = this.flags;
      return clause;
   }
   
}
