package ZenriRel;

import java.sql.Driver;
import java.sql.SQLException;
import java.util.List;

// What the program knows of one target database's JDBC driver: its class, how it quotes names and writes SELECT and MERGE.
public abstract class DriverInfo {
    private String driverClassName;
    protected boolean lenient;

    public void setClassName(String driverClassName) {
        this.driverClassName = driverClassName;
    }

    public String getDriverClassName() {
        return driverClassName;
    }

    public abstract DriverInfo copy();

    public static DriverInfo c(String driverClassName) {
        DriverInfo[] known = { new AlloyDbDriverInfo(), new PostgresDriver(), new SqlDriver(), new Db2Dialect(), new JdbcOdbcDialect() };
        for (DriverInfo info : known) {
            if (info.getDriverClassName().equalsIgnoreCase(driverClassName)) {
                return info;
            }
        }
        return new Generic(driverClassName);
    }

    private static final class Generic extends DriverInfo {
        Generic(String driverClassName) {
            setClassName(driverClassName);
        }

        @Override
        public DriverInfo copy() {
            return new Generic(getDriverClassName());
        }
    }

    public String getDialectName() {
        String name = getDriverClassName();
        if (Strings.isEmpty(name)) {
            return "SQL";
        }
        name = name.substring(name.lastIndexOf('.') + 1);
        return name.endsWith("Driver") && name.length() > "Driver".length() ? name.substring(0, name.length() - "Driver".length()) : name;
    }

    public String getVersion() throws Exception {
        Driver driver = (Driver) Class.forName(getDriverClassName()).getDeclaredConstructor().newInstance();
        return driver.getMajorVersion() + "." + driver.getMinorVersion();
    }

    public boolean isLenient() {
        return lenient;
    }

    public String getEscapeFormat() {
        return "\"%s\"";
    }

    public String getTableNameFormat() {
        return getEscapeFormat();
    }

    public String getParameterPlaceholder() {
        return "?";
    }

    public ParseContext getParseContext() {
        return new ParseContext();
    }

    public QueryBuilder getQueryBuilder() {
        String format = getEscapeFormat();
        int at = format.indexOf("%s");
        return new QueryBuilder(getDialectName(), getParameterPlaceholder(), format.substring(0, at), format.substring(at + 2));
    }

    public String quoteIdentifier(String name) {
        return getQueryBuilder().quote(name);
    }

    public String formatTableName(String name) {
        return String.format(getTableNameFormat(), name);
    }

    public boolean supportsCatalogs() {
        return true;
    }

    public boolean supportsSchemas() {
        return true;
    }

    public boolean supportsOffset() {
        return true;
    }

    public boolean supportsLimitClause() {
        return true;
    }

    public boolean supportsMerge() {
        return false;
    }

    public boolean supportsBooleanType() {
        return true;
    }

    public boolean supportsIdentityColumns() {
        return true;
    }

    public int mapSqlType(int typeCode) {
        return typeCode;
    }

    public Object convertValue(Object value, int columnType) throws SQLException {
        return value;
    }

    public Object convertParameter(Object value, int typeCode) throws SQLException {
        return value;
    }

    public String buildSelectSql(SelectQuery query) throws Exception {
        return SelectSqlBuilder.build(query, getDialectName(), getQueryBuilder());
    }

    public String buildMergeSql(String tableName, String selectSql, List<String> keyNames, int[] pkValueIndex) throws Exception {
        StringBuilder on = new StringBuilder();
        StringBuilder set = new StringBuilder();
        StringBuilder cols = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < keyNames.size(); i++) {
            String column = quoteIdentifier(keyNames.get(i));
            boolean key = false;
            for (int index : pkValueIndex) {
                key |= index == i;
            }
            StringBuilder target = key ? on : set;
            if (target.length() > 0) {
                target.append(key ? " AND " : ", ");
            }
            target.append("A.").append(column).append(" = B.").append(column);
            cols.append(cols.length() > 0 ? ", " : "").append(column);
            values.append(values.length() > 0 ? ", " : "").append("B.").append(column);
        }
        return "MERGE INTO " + tableName + " AS A USING " + selectSql + " AS B ON (" + on + ")"
                + (set.length() > 0 ? " WHEN MATCHED THEN UPDATE SET " + set : "")
                + " WHEN NOT MATCHED THEN INSERT (" + cols + ") VALUES (" + values + ")";
    }
}
