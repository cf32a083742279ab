/*
 * Wraps another Result and appends synthetic _cdatasync_* columns to its column list. It answers
 * those columns itself and passes every other value read, cursor move and close through to the
 * wrapped result. getColumns builds the extended layout lazily and records where each synthetic
 * column sits; getValue compares the requested index with those positions before falling back to
 * the wrapped result. The flags noSyncColumns, includeSyncColumns and idOnly choose the layout.
 * getColumns must run before getValue or getColumnCount can report anything about that layout.
 */
package ZenriRel;

import java.util.List;

public class ExtendedResultSet
  implements Result
{
  private Result delegate;
  private FieldMetadata[] columns;
  /**
   * Maps each extended column index to an index in the wrapped result; source columns map to
   * themselves.
   */
  private int[] columnMap;
  /**
   * Positions of the synthetic columns, or -1 when the current layout lacks that column, so
   * getValue never matches it.
   */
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
  
  public ExtendedResultSet(Result delegate, boolean includeSyncColumns, String idColumnName, boolean caseSensitive, boolean idOnly, boolean noSyncColumns)
    throws Exception
  {
    this.delegate = delegate;
    this.syncActiveIndex = -1;
    this.syncStartIndex = -1;
    this.syncEndIndex = -1;
    this.syncOperationIndex = -1;
    this.syncVersionIndex = -1;
    this.idColumnIndex = -1;
    this.includeSyncColumns = includeSyncColumns;
    this.idOnly = idOnly;
    this.noSyncColumns = noSyncColumns;
    // Resolved once, by label or type name, and -1 when no column matches.
    this.idColumnIndex = findColumnIndex(this.delegate.getColumns(), idColumnName, caseSensitive);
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
    // Clearing the cache makes the next getColumns rebuild the layout from the wrapped result.
    this.columns = null;
  }
  
  @Override
  public FieldMetadata[] getColumns()
    throws Exception
  {
    // Built once and cached until close.
    if (this.columns == null)
    {
      FieldMetadata[] sourceColumns = this.delegate.getColumns();
      int columnCount;
      int mapLength;
      // Layout sizes with four source columns: includeSyncColumns without idOnly or noSyncColumns
      // gives nine (4 active, 5 start, 6 end, 7 operation, 8 version); noSyncColumns alone gives
      // seven (4 operation, 5 version, 6 start); noSyncColumns with idOnly is trimmed back to
      // four; every other case gives seven (4 active, 5 start, 6 end).
      if (this.noSyncColumns)
      {
        columnCount = sourceColumns.length + 3;
        mapLength = sourceColumns.length + 3;
      }
      else if ((this.includeSyncColumns) && (!this.idOnly))
      {
        columnCount = sourceColumns.length + 5;
        mapLength = sourceColumns.length + 5;
      }
      else
      {
        columnCount = sourceColumns.length + 3;
        mapLength = sourceColumns.length + 3;
      }
      FieldMetadata[] extendedColumns = new FieldMetadata[columnCount];
      this.columnMap = new int[mapLength];
      // position advances once per source column, so it equals n inside the loop and ends at the
      // source column count.
      int position = 0;
      for (int n = 0; n < sourceColumns.length; n++) {
        // Filterable source columns are replaced by new metadata that keeps the type name and
        // numeric sizes but has blank names and every flag false; other columns are reused
        // unchanged.
        if (sourceColumns[n].isFilterable())
        {
          extendedColumns[n] = new FieldMetadataExt(position, "", "", "", "", sourceColumns[n].getTypeName(), sourceColumns[n].getTypeName(), sourceColumns[n].getLength(), sourceColumns[n].getScale(), sourceColumns[n].getMaxLength(), sourceColumns[n].getPrecision(), sourceColumns[n].getDisplaySize(), false, false, false, false, false, false, false, (String)null, (String)null, (List)null);
          
          this.columnMap[n] = position;
          position++;
        }
        else
        {
          extendedColumns[position] = sourceColumns[position];
          this.columnMap[n] = position;
          position++;
        }
      }
      // Append the _cdatasync_* bookkeeping columns after the source columns
      if (!this.noSyncColumns)
      {
        FieldMetadataExt activeColumn = new FieldMetadataExt(position, "", "", "", "", "_cdatasync_active", "_cdatasync_active", 16, 0, 2, 0, 0, false, false, false, true, false, false, false, (String)null, (String)null, (List)null);
        
        FieldMetadataExt startColumn = new FieldMetadataExt(position + 1, "", "", "", "", "_cdatasync_start", "_cdatasync_start", 93, 0, 20, 0, 0, false, false, false, true, false, false, false, (String)null, (String)null, (List)null);
        
        FieldMetadataExt endColumn = new FieldMetadataExt(position + 2, "", "", "", "", "_cdatasync_end", "_cdatasync_end", 93, 0, 20, 0, 0, false, false, false, true, false, false, false, (String)null, (String)null, (List)null);
        
        extendedColumns[position] = activeColumn;
        this.syncActiveIndex = position;
        // Synthetic columns map to their own index, but getValue answers them before the map is
        // consulted.
        this.columnMap[this.syncActiveIndex] = position;
        extendedColumns[(position + 1)] = startColumn;
        this.syncStartIndex = (position + 1);
        this.columnMap[this.syncStartIndex] = (position + 1);
        extendedColumns[(position + 2)] = endColumn;
        this.syncEndIndex = (position + 2);
        this.columnMap[this.syncEndIndex] = (position + 2);
        this.columns = extendedColumns;
      }
      else
      {
        if ((this.noSyncColumns) && (!this.idOnly))
        {
          FieldMetadataExt operationColumn = new FieldMetadataExt(position, "", "", "", "", "_cdatasync_operation", "_cdatasync_operation", 12, 0, 100, 0, 0, false, false, false, true, false, false, false, (String)null, (String)null, (List)null);
          
          FieldMetadataExt versionColumn = new FieldMetadataExt(position + 1, "", "", "", "", "_cdatasync_version", "_cdatasync_version", 12, 0, 100, 0, 0, false, false, false, true, false, false, false, (String)null, (String)null, (List)null);
          
          FieldMetadataExt startColumn = new FieldMetadataExt(position + 2, "", "", "", "", "_cdatasync_start", "_cdatasync_start", 93, 0, 20, 0, 0, false, false, false, true, false, false, false, (String)null, (String)null, (List)null);
          
          extendedColumns[position] = operationColumn;
          this.syncOperationIndex = position;
          this.columnMap[this.syncOperationIndex] = position;
          extendedColumns[(position + 1)] = versionColumn;
          this.syncVersionIndex = (position + 1);
          this.columnMap[this.syncVersionIndex] = (position + 1);
          extendedColumns[(position + 2)] = startColumn;
          this.syncStartIndex = (position + 2);
          this.columnMap[this.syncStartIndex] = (position + 2);
          this.columns = extendedColumns;
        }
        else
        {
          // noSyncColumns with idOnly adds no columns, so the three spare slots are cut off.
          this.columns = java.util.Arrays.copyOf(extendedColumns, position);
        }
      }
      // Operation and version follow the active, start and end columns only in this layout,
      // filling the two extra slots sized at the top.
      if ((this.includeSyncColumns) && (!this.idOnly) && (!this.noSyncColumns))
      {
        FieldMetadataExt operationColumn = new FieldMetadataExt(position + 3, "", "", "", "", "_cdatasync_operation", "_cdatasync_operation", 12, 0, 100, 0, 0, false, false, false, true, false, false, false, (String)null, (String)null, (List)null);
        
        FieldMetadataExt versionColumn = new FieldMetadataExt(position + 4, "", "", "", "", "_cdatasync_version", "_cdatasync_version", 12, 0, 100, 0, 0, false, false, false, true, false, false, false, (String)null, (String)null, (List)null);
        
        extendedColumns[(position + 3)] = operationColumn;
        this.syncOperationIndex = (position + 3);
        this.columnMap[this.syncOperationIndex] = (position + 3);
        extendedColumns[(position + 4)] = versionColumn;
        this.syncVersionIndex = (position + 4);
        this.columnMap[this.syncVersionIndex] = (position + 4);
        this.columns = extendedColumns;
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
    // Reads the cached column metadata, so getColumns must have run first; the stored length value
    // becomes the second argument.
    return getValue(paramInt, this.columns[paramInt].getLength());
  }
  
  @Override
  public Object getValue(int paramInt1, int paramInt2)
    throws Exception
  {
    // With idOnly, the start column carries the wrapped row's ID column value instead of a time,
    // and the operation and version columns are never in the layout.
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
    // The start value comes from DateUtil.now() on every read, so two reads of one row can differ.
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
    // Any index that is not synthetic goes through columnMap to the wrapped result.
    return this.delegate.getValue(this.columnMap[paramInt1], paramInt2);
  }
  
  @Override
  public int getColumnCount()
  {
    // Reports 0 until getColumns has built the layout, and again after close.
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
  
  public static boolean valuesMatch(String expected, String actual, boolean caseSensitive)
  {
    if (caseSensitive) {
      // Case-sensitive matching treats two nulls as equal and null against non-null as different.
      return expected == null ? actual == null : expected.equals(actual);
    }
    return Strings.equalsIgnoreCase(expected, actual);
  }
  
  public static int findColumnIndex(FieldMetadata[] columns, String columnName, boolean caseSensitive)
  {
    int index = 0;
    for (FieldMetadata column : columns)
    {
      // The label is compared when present, otherwise the type name; the first match wins, and -1
      // means no match.
      if (column.getLabel() != null)
      {
        if (valuesMatch(columnName, column.getLabel(), caseSensitive)) {
          return index;
        }
      }
      else if (valuesMatch(columnName, column.getTypeName(), caseSensitive)) {
        return index;
      }
      index++;
    }
    return -1;
  }
}
