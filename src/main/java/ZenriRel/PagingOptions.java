/*
 * Carries paging settings built through one of two builders. PagingOptionsBuilder takes any paging
 * type and sets each field on its own. NoPagingOptionsBuilder fixes the type to PAGING_NONE and
 * forwards its values to the general builder. The offset, limit, row count and fetch-all getters
 * answer only for PAGING_NONE and throw for other types, while reverse, page size and the type
 * itself can always be read.
 */
package ZenriRel;

public class PagingOptions
{
  /**
   * Values for pagingType; only PAGING_NONE unlocks the offset, limit, row count and fetch-all
   * getters.
   */
  public static int PAGING_NONE = 0;
  public static int PAGING_ROWS = 1;
  private final int offset;
  private final int limit;
  private final int pageSize;
  private final int pagingType;
  private final int rowCount;
  private final boolean fetchAll;
  private final boolean reverse;
  
  private PagingOptions(PagingOptionsBuilder builder)
  {
    this.offset = builder.offset;
    this.limit = builder.limit;
    this.pageSize = builder.pageSize;
    this.pagingType = builder.pagingType;
    this.fetchAll = builder.fetchAll;
    this.rowCount = builder.rowCount;
    this.reverse = builder.reverse;
  }
  
  public int getOffset()
    throws ApiException3
  {
    // Any other type, such as PAGING_ROWS, throws a core statement error instead of returning the
    // stored value.
    if (this.pagingType == PAGING_NONE) {
      return this.offset;
    }
    throw StatementErrors.create(ErrorCode.CORE, "Feature not implemented for this pagination type!");
  }
  
  public int getLimit()
    throws ApiException3
  {
    if (this.pagingType == PAGING_NONE) {
      return this.limit;
    }
    throw StatementErrors.create(ErrorCode.CORE, "Feature not implemented for this pagination type!");
  }
  
  public int getRowCount()
    throws ApiException3
  {
    if (this.pagingType == PAGING_NONE) {
      return this.rowCount;
    }
    throw StatementErrors.create(ErrorCode.CORE, "Feature not implemented for this pagination type!");
  }
  
  public boolean isReverse()
  {
    return this.reverse;
  }
  
  public int getPagingType()
  {
    return this.pagingType;
  }
  
  public boolean isFetchAll()
    throws ApiException3
  {
    if (this.pagingType == PAGING_NONE) {
      return this.fetchAll;
    }
    throw StatementErrors.create(ErrorCode.CORE, "Feature not implemented for this pagination type!");
  }
  
  public int getPageSize()
  {
    return this.pageSize;
  }
  
  public static final class PagingOptionsBuilder
  {
    /**
     * Defaults when no setter is called: offset 0, limit 0, row count -1, page size 5, and
     * fetch-all and reverse false.
     */
    private int offset;
    private int limit = 0;
    private int rowCount = -1;
    private int pageSize = 5;
    private final int pagingType;
    private boolean fetchAll = false;
    private boolean reverse = false;
    
    public PagingOptionsBuilder(int pagingType)
    {
      this.pagingType = pagingType;
    }
    
    public PagingOptionsBuilder setOffset(int offset)
    {
      this.offset = offset;
      return this;
    }
    
    public PagingOptionsBuilder setLimit(int limit)
    {
      this.limit = limit;
      return this;
    }
    
    public PagingOptionsBuilder setPageSize(int pageSize)
    {
      this.pageSize = pageSize;
      return this;
    }
    
    public PagingOptionsBuilder setFetchAll(boolean fetchAll)
    {
      this.fetchAll = fetchAll;
      return this;
    }
    
    public PagingOptionsBuilder setRowCount(int rowCount)
    {
      this.rowCount = rowCount;
      return this;
    }
    
    public PagingOptionsBuilder setReverse(boolean reverse)
    {
      this.reverse = reverse;
      return this;
    }
    
    public PagingOptions build()
    {
      return new PagingOptions(this);
    }
  }
  
  public static final class NoPagingOptionsBuilder
  {
    private final int offset;
    private final int limit;
    private int rowCount = -1;
    private final int pageSize;
    /**
     * Unlike the general builder, this one defaults reverse and fetch-all to true and offers no
     * way to change reverse.
     */
    private boolean reverse = true;
    private boolean fetchAll = true;
    
    public NoPagingOptionsBuilder(int offset, int limit, int pageSize)
    {
      this.pageSize = pageSize;
      this.offset = offset;
      this.limit = limit;
    }
    
    public NoPagingOptionsBuilder setRowCount(int rowCount)
    {
      this.rowCount = rowCount;
      return this;
    }
    
    public NoPagingOptionsBuilder setFetchAll(boolean fetchAll)
    {
      this.fetchAll = fetchAll;
      return this;
    }
    
    public PagingOptions build()
    {
      // Example: new NoPagingOptionsBuilder(10, 50, 100).build() gives offset 10, limit 50, page
      // size 100, row count -1, and reverse and fetch-all true, all readable because the type is
      // PAGING_NONE.
      return new PagingOptions.PagingOptionsBuilder(PagingOptions.PAGING_NONE).setReverse(this.reverse).setFetchAll(this.fetchAll).setPageSize(this.pageSize).setOffset(this.offset).setRowCount(this.rowCount).setLimit(this.limit).build();
    }
  }
}
