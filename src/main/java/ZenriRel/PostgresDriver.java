package ZenriRel;

class PostgresDriver extends DriverBase {

	public PostgresDriver() {
		super();
		super.setDriverName("cdata.jdbc.postgresql.PostgreSQLDriver");
	}

	@Override
	public String getDriverName() {
		return "cdata.jdbc.postgresql.PostgreSQLDriver";
	}

	@Override
	public DriverInfo copy() {
		return new PostgresDriver();
	}
}
