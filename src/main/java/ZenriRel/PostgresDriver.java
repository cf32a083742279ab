/*
 * Pins the driver to one class name, stored when constructed and returned as a literal; copy
 * builds a new instance.
 */
package ZenriRel;

class PostgresDriver extends DriverInfo {

	public PostgresDriver() {
		super();
		super.setClassName("cdata.jdbc.postgresql.PostgreSQLDriver");
	}

	@Override
	public String getDriverClassName() {
		return "cdata.jdbc.postgresql.PostgreSQLDriver";
	}

	@Override
	public DriverInfo copy() {
		return new PostgresDriver();
	}
}
