package ZenriRel;

public class FieldPair
{
  /**
   * Built during class initialisation, with both sides at the default options.
   */
  public static final FieldPair DEFAULT = builder().setFirst(QueryOptions.DEFAULT).setSecond(QueryOptions.DEFAULT).build();
  private final QueryOptions first;
  private final QueryOptions second;
  
  /**
   * An immutable pair of QueryOptions, reachable only through the builder, whose unset sides also
   * default to QueryOptions.DEFAULT.
   */
  private FieldPair(QueryOptions paramQueryOptions1, QueryOptions paramQueryOptions2)
  {
    this.first = paramQueryOptions1;
    this.second = paramQueryOptions2;
  }
  
  public QueryOptions getFirst()
  {
    return this.first;
  }
  
  public QueryOptions getSecond()
  {
    return this.second;
  }
  
  public static FieldPairBuilder builder()
  {
    return new FieldPairBuilder();
  }
  
  public static final class FieldPairBuilder
  {
    private QueryOptions first = QueryOptions.DEFAULT;
    private QueryOptions second = QueryOptions.DEFAULT;
    
    public FieldPairBuilder setFirst(QueryOptions paramQueryOptions)
    {
      // A null argument falls back to the default, so build never stores a null passed in by a
      // caller.
      this.first = (paramQueryOptions != null ? paramQueryOptions : QueryOptions.DEFAULT);
      return this;
    }
    
    public FieldPairBuilder setSecond(QueryOptions paramQueryOptions)
    {
      this.second = (paramQueryOptions != null ? paramQueryOptions : QueryOptions.DEFAULT);
      return this;
    }
    
    public FieldPair build()
    {
      return new FieldPair(this.first, this.second);
    }
  }
}
