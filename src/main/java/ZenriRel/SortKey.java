package ZenriRel;

// A key of an ordering, compared to another key within an expression context.
public interface SortKey {
  int compareTo(SortKey other, ExpressionContext context);
}
