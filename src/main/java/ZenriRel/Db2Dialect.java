/*
 * Names one driver class both through setClassName at construction and from getDriverClassName;
 * copy builds a fresh instance.
 */
package ZenriRel;

/**
 * Driver information for DB2.
 */
class Db2Dialect extends DriverInfo {

	public Db2Dialect() {
		super();
		super.setClassName("cdata.jdbc.db2.DB2Driver");
	}

	@Override
	public String getDriverClassName() {
		return "cdata.jdbc.db2.DB2Driver";
	}
	
	@Override
	public DriverInfo copy() {
		return new Db2Dialect();
	}	
}
