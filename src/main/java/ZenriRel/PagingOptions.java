package ZenriRel;

public class PagingOptions
{
  public static int PAGING_NONE = 0;
  public static int PAGING_ROWS = 1;
  private final int offset;
  private final int limit;
  private final int pageSize;
  private final int pagingType;
  private final int rowCount;
  private final boolean fetchAll;
  private final boolean reverse;
  
  private PagingOptions(PagingOptionsBuilder paramBuilder)
  {
    this.offset = paramBuilder.offset;
    this.limit = paramBuilder.limit;
    this.pageSize = paramBuilder.pageSize;
    this.pagingType = paramBuilder.pagingType;
    this.fetchAll = paramBuilder.fetchAll;
    this.rowCount = paramBuilder.rowCount;
    this.reverse = paramBuilder.reverse;
  }
  
  public int getOffset()
    throws ApiException3
  {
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
    private int offset;
    private int limit = 0;
    private int rowCount = -1;
    private int pageSize = 5;
    private final int pagingType;
    private boolean fetchAll = false;
    private boolean reverse = false;
    
    public PagingOptionsBuilder(int paramInt)
    {
      this.pagingType = paramInt;
    }
    
    public PagingOptionsBuilder setOffset(int paramInt)
    {
      this.offset = paramInt;
      return this;
    }
    
    public PagingOptionsBuilder setLimit(int paramInt)
    {
      this.limit = paramInt;
      return this;
    }
    
    public PagingOptionsBuilder setPageSize(int paramInt)
    {
      this.pageSize = paramInt;
      return this;
    }
    
    public PagingOptionsBuilder setFetchAll(boolean paramBoolean)
    {
      this.fetchAll = paramBoolean;
      return this;
    }
    
    public PagingOptionsBuilder setRowCount(int paramInt)
    {
      this.rowCount = paramInt;
      return this;
    }
    
    public PagingOptionsBuilder setReverse(boolean paramBoolean)
    {
      this.reverse = paramBoolean;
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
    private boolean reverse = true;
    private boolean fetchAll = true;
    
    public NoPagingOptionsBuilder(int paramInt1, int paramInt2, int paramInt3)
    {
      this.pageSize = paramInt3;
      this.offset = paramInt1;
      this.limit = paramInt2;
    }
    
    public NoPagingOptionsBuilder setRowCount(int paramInt)
    {
      this.rowCount = paramInt;
      return this;
    }
    
    public NoPagingOptionsBuilder setFetchAll(boolean paramBoolean)
    {
      this.fetchAll = paramBoolean;
      return this;
    }
    
    public PagingOptions build()
    {
      return new PagingOptions.PagingOptionsBuilder(PagingOptions.PAGING_NONE).setReverse(this.reverse).setFetchAll(this.fetchAll).setPageSize(this.pageSize).setOffset(this.offset).setRowCount(this.rowCount).setLimit(this.limit).build();
    }
  }
}
