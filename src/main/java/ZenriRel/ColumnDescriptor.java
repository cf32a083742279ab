/*
 * Pairs a column name with a QueryBuilder. a() returns the name, the five boolean overrides
 * forward to the builder's a() through e(), and n() hands back the builder itself.
 */
package ZenriRel;

class ColumnDescriptor extends DriverInfo {
	private String columnName;
	private QueryBuilder columnFlags;
	
	public ColumnDescriptor (String columnName, QueryBuilder columnFlags) {
		this.columnName = columnName;
		this.columnFlags = columnFlags;
	}

	@Override
	public String a() {
		return columnName;
		
	}

	@Override
	public boolean d() {
		return columnFlags.a();
	}

	@Override
	public boolean e() {
		return columnFlags.b();
	}

	@Override
	public boolean f() {
		return columnFlags.c();
	}

	@Override
	public boolean l() {
		return columnFlags.d();
	}

	@Override
	public boolean m() {
		return columnFlags.e();
	}

	@Override
	public QueryBuilder n() {
		return columnFlags;
		
	}

	@Override
	public DriverInfo c() {
		// The new descriptor holds the same QueryBuilder reference, so changes to the flags show
		// through both objects.
		return new ColumnDescriptor(columnName, columnFlags);
	}
	
}
