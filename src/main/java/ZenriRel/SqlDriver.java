package ZenriRel;

class SqlDriver extends BaseDriverInfo
{
    public SqlDriver()
    {
        super.setClassName("cdata.jdbc.sql.SQLDriver");
    }

    @Override
    public String getClassName()
    {
        return "cdata.jdbc.sql.SQLDriver";
    }

    @Override
    public DriverInfo createInstance()
    {
        return new SqlDriver();
    }
}
