/*
 * Describes the SQL driver: the constructor and getDriverClassName use the same class name, and
 * copy returns a new instance.
 */
package ZenriRel;

class SqlDriver extends DriverInfo
{
    public SqlDriver()
    {
        super.setClassName("cdata.jdbc.sql.SQLDriver");
    }

    @Override
    public String getDriverClassName()
    {
        return "cdata.jdbc.sql.SQLDriver";
    }

    @Override
    public DriverInfo copy()
    {
        return new SqlDriver();
    }
}
