/*
 * Wraps another Result and appends one extra boolean column named _cdatasync_deleted after the
 * delegate's columns. Reads of that column return false, while row movement, close, update count
 * and handler setup pass straight to the delegate. Column metadata is built on the first
 * getColumns call and cached until close.
 */
package ZenriRel;

import java.sql.Types;

// 照合対象テーブルで削除フラグを記録するカラムの値を追加する Result Wrapper クラス
public class DeletedMarkerColumnWrapper implements Result {
	
	private Result delegate;
	
	/**
	 * Built once by getColumns and reused; close clears it, so a later call rebuilds it from the
	 * delegate.
	 */
	private FieldMetadata[] columnCache;
	
	/**
	 * Result からの Wrapper クラス
	 * @param delegate Result インタフェースを実装したクラス
	 */
	public DeletedMarkerColumnWrapper(Result delegate) {
		this.delegate = delegate;
	}
	
	@Override
	public boolean previous() throws Exception {
		
		return delegate.previous();
	}
	
	@Override
	public boolean next() throws Exception {
		
		return delegate.next();
	}

	@Override
	public boolean seek(int rowNum) throws Exception {
		
		return delegate.seek(rowNum);
	}
	
	@Override
	public void close() throws Exception {
		
		delegate.close();
		
		// If delegate.close throws, this line is not reached and the cache stays.
		columnCache = null;
	}
	
	@Override
	public FieldMetadata[] getColumns() throws Exception {
		
		if ( columnCache == null ) {
			
			FieldMetadata[] delegateColumns = delegate.getColumns();
			int columnCount = delegateColumns.length;
			
			// 最後のカラムに作成する削除フラグのカラムを追加する
			FieldMetadata[] columns = new FieldMetadata[ columnCount + 1 ];
			
			for ( int i = 0; i < columnCount; ++i ) {
				columns[i] = delegateColumns[i];
			}
			
			// The marker's position is the delegate's column count, the first zero-based slot
			// after its columns; with 3 delegate columns at 0..2 the marker sits at 3 in an array
			// of length 4.
			columns[columnCount] = new FieldMetadataExt(
				columnCount,
				"",									/* entity */
				"",									/* field */
				"",									/* catalogName */
				"",									/* schemaName */
				"_cdatasync_deleted",				/* tableName */
				"_cdatasync_deleted",				/* columnName */
				Types.BOOLEAN,						/* tableType */
				0,									/* nativeType */
				0,									/* columnSize */
				0,									/* scale */
				0,									/* index */
				false,								/* unique */
				false,								/* readOnly */
				false,								/* nullable */
				true,								/* searchable */
				false,								/* caseSensive */
				false,								/* updatable */
				false,								/* incrementable */
				null,								/* nativeTypeName */
				null,								/* ValueList */
				null								/* properties */
			);
			
			columnCache = columns;
		}
		
		return columnCache;
	}
	
	/**
	 * Indexes are compared zero-based against the delegate's count, matching the slot chosen in
	 * getColumns; with 3 delegate columns, index 3 yields FALSE and 0..2 go to the delegate.
	 */
	@Override
	public Object getValue(int index) throws Exception {
		
		// 最後のカラムに削除フラグのカラムを作成する
		if ( index == delegate.getColumnCount() ) {
			
			// 削除フラグ = false を返す
			return Boolean.FALSE;
		}
		
		return delegate.getValue(index);
	}
	
	@Override
	public Object getValue(int column, int sqlType) throws Exception {
		
		// 最後のカラムに削除フラグのカラムを作成する
		if ( column == delegate.getColumnCount() ) {
			
			// 削除フラグ = false を返す
			return Boolean.FALSE;
		}
		
		return delegate.getValue( column, sqlType);
	}
	
	/**
	 * Kept in step with getColumns, whose array is also one longer than the delegate's.
	 */
	@Override
	public int getColumnCount() {
		
		// 最後のカラムに作成する削除フラグのカラム加算して返す
		return delegate.getColumnCount() + 1;
	}
	
	@Override
	public int getUpdateCount() throws Exception {
		
		return delegate.getUpdateCount();
	}
	
	@Override
	public void setHandler(ResultHandler handler) {
		
		delegate.setHandler(handler);
	}
}
