package ZenriRel;

import java.util.List;

public class ExtendedResultSet
  implements Result
{
  private Result delegate;
  private FieldMetadata[] columns;
  private int[] columnMap;
  private int syncActiveIndex;
  private int syncStartIndex;
  private int syncEndIndex;
  private int syncOperationIndex;
  private int syncVersionIndex;
  private int idColumnIndex;
  private boolean includeSyncColumns;
  private boolean idOnly = false;
  private boolean noSyncColumns;
  private String idValue;
  
  public ExtendedResultSet(Result paramResult, boolean paramBoolean1, String paramString, boolean paramBoolean2, boolean paramBoolean3, boolean paramBoolean4)
    throws Exception
  {
    this.delegate = paramResult;
    this.syncActiveIndex = -1;
    this.syncStartIndex = -1;
    this.syncEndIndex = -1;
    this.syncOperationIndex = -1;
    this.syncVersionIndex = -1;
    this.idColumnIndex = -1;
    this.includeSyncColumns = paramBoolean1;
    this.idOnly = paramBoolean3;
    this.noSyncColumns = paramBoolean4;
    this.idColumnIndex = findColumnIndex(this.delegate.getColumns(), paramString, paramBoolean2);
  }
  
  @Override
  public boolean previous()
    throws Exception
  {
    return this.delegate.previous();
  }
  
  @Override
  public boolean next()
    throws Exception
  {
    return this.delegate.next();
  }
  
  @Override
  public boolean seek(int paramInt)
    throws Exception
  {
    return this.delegate.seek(paramInt);
  }
  
  @Override
  public void close()
    throws Exception
  {
    this.delegate.close();
    this.columns = null;
  }
  
  @Override
  public FieldMetadata[] getColumns()
    throws Exception
  {
    if (this.columns == null)
    {
      FieldMetadata[] arrayOfFieldMetadata1 = this.delegate.getColumns();
      int k;
      int i1;
      if (this.noSyncColumns)
      {
        k = arrayOfFieldMetadata1.length + 3;
        i1 = arrayOfFieldMetadata1.length + 3;
      }
      else if ((this.includeSyncColumns) && (!this.idOnly))
      {
        k = arrayOfFieldMetadata1.length + 5;
        i1 = arrayOfFieldMetadata1.length + 5;
      }
      else
      {
        k = arrayOfFieldMetadata1.length + 3;
        i1 = arrayOfFieldMetadata1.length + 3;
      }
      FieldMetadata[] arrayOfFieldMetadata2 = new FieldMetadata[k];
      this.columnMap = new int[i1];
      int m = 0;
      for (int n = 0; n < arrayOfFieldMetadata1.length; n++) {
        if (arrayOfFieldMetadata1[n].isFilterable())
        {
          arrayOfFieldMetadata2[n] = new FieldMetadataExt(m, "", "", "", "", arrayOfFieldMetadata1[n].getTypeName(), arrayOfFieldMetadata1[n].getTypeName(), arrayOfFieldMetadata1[n].getLength(), arrayOfFieldMetadata1[n].getScale(), arrayOfFieldMetadata1[n].getMaxLength(), arrayOfFieldMetadata1[n].getPrecision(), arrayOfFieldMetadata1[n].getDisplaySize(), false, false, false, false, false, false, false, (String)null, (String)null, (List)null);
          
          this.columnMap[n] = m;
          m++;
        }
        else
        {
          arrayOfFieldMetadata2[m] = arrayOfFieldMetadata1[m];
          this.columnMap[n] = m;
          m++;
        }
      }
      // Append the _cdatasync_* bookkeeping columns after the source columns
      if (!this.noSyncColumns)
      {
        FieldMetadataExt localActiveColumn = new FieldMetadataExt(m, "", "", "", "", "_cdatasync_active", "_cdatasync_active", 16, 0, 2, 0, 0, false, false, false, true, false, false, false, (String)null, (String)null, (List)null);
        
        FieldMetadataExt localStartColumn = new FieldMetadataExt(m + 1, "", "", "", "", "_cdatasync_start", "_cdatasync_start", 93, 0, 20, 0, 0, false, false, false, true, false, false, false, (String)null, (String)null, (List)null);
        
        FieldMetadataExt localEndColumn = new FieldMetadataExt(m + 2, "", "", "", "", "_cdatasync_end", "_cdatasync_end", 93, 0, 20, 0, 0, false, false, false, true, false, false, false, (String)null, (String)null, (List)null);
        
        arrayOfFieldMetadata2[m] = localActiveColumn;
        this.syncActiveIndex = m;
        this.columnMap[this.syncActiveIndex] = m;
        arrayOfFieldMetadata2[(m + 1)] = localStartColumn;
        this.syncStartIndex = (m + 1);
        this.columnMap[this.syncStartIndex] = (m + 1);
        arrayOfFieldMetadata2[(m + 2)] = localEndColumn;
        this.syncEndIndex = (m + 2);
        this.columnMap[this.syncEndIndex] = (m + 2);
        this.columns = arrayOfFieldMetadata2;
      }
      else
      {
        if ((this.noSyncColumns) && (!this.idOnly))
        {
          FieldMetadataExt localOperationColumn = new FieldMetadataExt(m, "", "", "", "", "_cdatasync_operation", "_cdatasync_operation", 12, 0, 100, 0, 0, false, false, false, true, false, false, false, (String)null, (String)null, (List)null);
          
          FieldMetadataExt localVersionColumn = new FieldMetadataExt(m + 1, "", "", "", "", "_cdatasync_version", "_cdatasync_version", 12, 0, 100, 0, 0, false, false, false, true, false, false, false, (String)null, (String)null, (List)null);
          
          FieldMetadataExt localStartColumn = new FieldMetadataExt(m + 2, "", "", "", "", "_cdatasync_start", "_cdatasync_start", 93, 0, 20, 0, 0, false, false, false, true, false, false, false, (String)null, (String)null, (List)null);
          
          arrayOfFieldMetadata2[m] = localOperationColumn;
          this.syncOperationIndex = m;
          this.columnMap[this.syncOperationIndex] = m;
          arrayOfFieldMetadata2[(m + 1)] = localVersionColumn;
          this.syncVersionIndex = (m + 1);
          this.columnMap[this.syncVersionIndex] = (m + 1);
          arrayOfFieldMetadata2[(m + 2)] = localStartColumn;
          this.syncStartIndex = (m + 2);
          this.columnMap[this.syncStartIndex] = (m + 2);
          this.columns = arrayOfFieldMetadata2;
        }
        else
        {
          this.columns = java.util.Arrays.copyOf(arrayOfFieldMetadata2, m);
        }
      }
      if ((this.includeSyncColumns) && (!this.idOnly) && (!this.noSyncColumns))
      {
        FieldMetadataExt localOperationColumn = new FieldMetadataExt(m + 3, "", "", "", "", "_cdatasync_operation", "_cdatasync_operation", 12, 0, 100, 0, 0, false, false, false, true, false, false, false, (String)null, (String)null, (List)null);
        
        FieldMetadataExt localVersionColumn = new FieldMetadataExt(m + 4, "", "", "", "", "_cdatasync_version", "_cdatasync_version", 12, 0, 100, 0, 0, false, false, false, true, false, false, false, (String)null, (String)null, (List)null);
        
        arrayOfFieldMetadata2[(m + 3)] = localOperationColumn;
        this.syncOperationIndex = (m + 3);
        this.columnMap[this.syncOperationIndex] = (m + 3);
        arrayOfFieldMetadata2[(m + 4)] = localVersionColumn;
        this.syncVersionIndex = (m + 4);
        this.columnMap[this.syncVersionIndex] = (m + 4);
        this.columns = arrayOfFieldMetadata2;
      }
    }
    return this.columns;
  }
  
  @Override
  public Object getValue(int paramInt)
    throws Exception
  {
    if (paramInt == this.delegate.getColumnCount()) {
      return Boolean.valueOf(false);
    }
    return getValue(paramInt, this.columns[paramInt].getLength());
  }
  
  @Override
  public Object getValue(int paramInt1, int paramInt2)
    throws Exception
  {
    if (this.idOnly)
    {
      if (paramInt1 == this.syncActiveIndex) {
        return Boolean.valueOf(true);
      }
      if (paramInt1 == this.syncStartIndex) {
        return this.delegate.getValue(this.idColumnIndex, paramInt2);
      }
      if (paramInt1 == this.syncEndIndex) {
        return null;
      }
      return this.delegate.getValue(this.columnMap[paramInt1], paramInt2);
    }
    if (paramInt1 == this.syncActiveIndex) {
      return Boolean.valueOf(true);
    }
    if (paramInt1 == this.syncStartIndex) {
      return DateUtil.now();
    }
    if (paramInt1 == this.syncEndIndex) {
      return null;
    }
    if (paramInt1 == this.syncOperationIndex) {
      return "I";
    }
    if (paramInt1 == this.syncVersionIndex) {
      return this.idValue;
    }
    return this.delegate.getValue(this.columnMap[paramInt1], paramInt2);
  }
  
  @Override
  public int getColumnCount()
  {
    if (this.columns != null) {
      return this.columns.length;
    }
    return 0;
  }
  
  @Override
  public int getUpdateCount()
    throws Exception
  {
    return this.delegate.getUpdateCount();
  }
  
  @Override
  public void setHandler(ResultHandler paramThrowingConsumer)
  {
    this.delegate.setHandler(paramThrowingConsumer);
  }
  
  public static boolean valuesMatch(String paramString1, String paramString2, boolean paramBoolean)
  {
    if (paramBoolean) {
      return paramString1 == null ? paramString2 == null : paramString1.equals(paramString2);
    }
    return Strings.equalsIgnoreCase(paramString1, paramString2);
  }
  
  public static int findColumnIndex(FieldMetadata[] paramArrayOfFieldMetadata, String paramString, boolean paramBoolean)
  {
    int i = 0;
    for (FieldMetadata localFieldMetadata : paramArrayOfFieldMetadata)
    {
      if (localFieldMetadata.getLabel() != null)
      {
        if (valuesMatch(paramString, localFieldMetadata.getLabel(), paramBoolean)) {
          return i;
        }
      }
      else if (valuesMatch(paramString, localFieldMetadata.getTypeName(), paramBoolean)) {
        return i;
      }
      i++;
    }
    return -1;
  }
}
