/*
 * Parses a TO clause from a record cursor. After the TO keyword, it reads one or more
 * comma-separated recipients into items. An optional WITH block then follows, made of name/value
 * pairs read two records at a time until the end record, with at least one pair read.
 */
package ZenriRel;

final class ToClause extends ClauseBase {
  
   private CloneableList<NameValuePair2> withOptions = new CloneableList<>();
  
   public ToClause() {
      super();
   }
   
   public ToClause(ResultCursor3 records) throws Exception {
      super(records);
      records.expect("TO");
      RecipientReader reader = new RecipientReader(records);
      while (true) {
         reader.advance();
         items.add(reader.current());
         if (!records.peekRecord().matches(",")) {
            break;
         }
         records.nextRecord(); // Skip the comma
      }
      if (records.peekRecord().matches("WITH")) {
         records.nextRecord(); // Skip WITH keyword
         do {
            final NameValuePair2 pair = new NameValuePair2();
            pair.name = records.nextRecord().value;
            pair.value = records.nextRecord().value;
            withOptions.add(pair);
         } while (records.peekRecord().isEnd() == false);
      }
   }
   
   /**
    * The copy shares items, aliases, kind and flags by reference, and it starts with an empty
    * withOptions list.
    */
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
