/*
 * Database dialect settings for a JDBC target that pages with ROWNUM and upserts with MERGE: ?
 * placeholders, no LIMIT clause, and no boolean or identity column types. Booleans are sent as 1
 * or 0 and typed as INTEGER. Selects with a start or end index are wrapped in a ROWNUM subquery,
 * and buildMergeSql turns a key list into a MERGE statement.
 */
package ZenriRel;

import java.sql.SQLException;
import java.util.List;

class SalesforceDriver2 extends DriverInfo {

	/**
	 * One static parse context serves every instance, including those made by copy.
	 */
	public static final ParseContext TYPE_INFO = new OracleParseContext();

	private String driverClassName;

	public SalesforceDriver2(String driverClassName) {
		this.driverClassName = driverClassName;
	}

	public SalesforceDriver2() {
		this("oracle.jdbc.OracleDriver");
	}

	@Override
	public ParseContext getParseContext() {
		return TYPE_INFO;
	}

	@Override
	public String getParameterPlaceholder() {
		return "?";
	}

	@Override
	public boolean supportsMerge() {
		return true;
	}

	@Override
	public boolean supportsLimitClause() {
		return false;
	}

	@Override
	public boolean supportsBooleanType() {
		return false;
	}

	@Override
	public boolean supportsIdentityColumns() {
		return false;
	}

	@Override
	public DriverInfo copy() {
		return new SalesforceDriver2(this.driverClassName);
	}

	@Override
	public Object convertParameter(Object value, int typeCode)
			throws SQLException {
		// true becomes 1 and false becomes 0, matching the INTEGER mapping in mapSqlType.
		if (value instanceof Boolean) {
			return (((Boolean) value).booleanValue()) ? Integer.valueOf(1) : Integer.valueOf(0);
		} else {
			return super.convertParameter(value, typeCode);
		}
	}

	@Override
	public int mapSqlType(int typeCode) {
		switch (typeCode) {
		// BOOLEAN is stored as INTEGER
		case 16:
			return 4;
		}
		return typeCode;
	}

	@Override
	public String buildSelectSql(SelectQuery query)
			throws Exception {
		return buildPagedSelect(query, getQueryBuilder(), getParseContext());
	}

	/**
	 * With no select body, the statement is written as is. Otherwise the query is wrapped so each
	 * row gets a ROW_NUMBER and the outer WHERE filters on it. When both indexes are positive, the
	 * end index acts as a row count: start 10 and end 5 keep rows 11 to 15. A start alone keeps
	 * the rows after it, an end alone keeps the first end rows, and zero for both gives the plain
	 * statement.
	 */
	static String buildPagedSelect(SelectQuery query, QueryBuilder builder, ParseContext context)
			throws Exception {
		AbstractLoadStatement limit = query.getSelectBody();
		SqlWriter vtModel = SqlWriter.create(context);
		vtModel.setQueryBuilder(builder);
		if (limit != null) {
			String wrapperFormat = "SELECT * FROM ( SELECT \"SQL\".*, ROWNUM \"ROW_NUMBER\" FROM ({0}) \"SQL\" ) WHERE \"ROW_NUMBER\" {1}";
			if ((limit.getEndIndex() > 0) && (limit.getStartIndex() > 0)) {
				String range = "> " + limit.getStartIndex() + " and \"ROW_NUMBER\" <= "
						+ (limit.getEndIndex() + limit.getStartIndex());
				wrapperFormat = Strings.format(wrapperFormat,
						new String[] {vtModel.write(query.getStatement()), range });
				return wrapperFormat;
			} else if ((limit.getEndIndex() > 0) || (limit.getStartIndex() > 0)) {
				if (limit.getStartIndex() > 0) {
					String range = "> " + limit.getStartIndex();
					wrapperFormat = Strings.format(wrapperFormat,
							new String[] {vtModel.write(query.getStatement()), range });
				} else if (limit.getEndIndex() > 0) {
					String range = "<= " + limit.getEndIndex();
					wrapperFormat = Strings.format(wrapperFormat,
							new String[] {vtModel.write(query.getStatement()), range });
				}
				return wrapperFormat;
			}
		}
		return vtModel.write(query.getStatement());
	}

	@Override
	public String getVersion()
			throws Exception {
		return "9.0.0";
	}

	@Override
	public String formatTableName(String name) {
		// Empty names skip normalization and go into the table-name format unchanged.
		String tn = name;
		if (!Strings.isEmpty(tn)) {
			tn = Strings.normalizeName(tn);
		}
		return String.format(getTableNameFormat(), new Object[] {tn });
	}

	@Override
	public String getDriverClassName() {
		return this.driverClassName;
	}

	/**
	 * Columns whose index appears in pkValueIndex form the ON condition, joined with AND and
	 * collected in insertSql; all other columns form the UPDATE SET list, and every column is
	 * inserted. For example, keys id, name, qty with pkValueIndex {0} give ON (A.id=B.id), UPDATE
	 * SET A.name=B.name,A.qty=B.qty and INSERT (id,name,qty) VALUES (B.id,B.name,B.qty), with each
	 * name passed through quoteIdentifier. When every column is a key, the WHEN MATCHED clause is
	 * left out.
	 */
	@Override
	public String buildMergeSql(String tableName, String selectSql, List<String> keyNames, int[] pkValueIndex)
			throws Exception {
		StringBuilder insertSql = new StringBuilder();
		StringBuilder where = new StringBuilder();
		StringBuilder cols = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < keyNames.size(); i++) {
			boolean isPkField = false;
			String k = (String) keyNames.get(i);
			if (cols.length() > 0) {
				cols.append(",");
			}
			cols.append(quoteIdentifier(k));

			for (int j = 0; j < pkValueIndex.length; j++) {
				if (pkValueIndex[j] == i) {
					isPkField = true;
					if (insertSql.length() > 0) {
						insertSql.append(" AND ");
					}
					insertSql.append("A.").append(quoteIdentifier(k)).append("=B.").append(quoteIdentifier(k));
					break;
				}
			}
			if (!isPkField) {
				if (where.length() > 0) {
					where.append(",");
				}
				where.append("A.").append(quoteIdentifier(k)).append("=B.").append(quoteIdentifier(k));
			}
			if (values.length() > 0) {
				values.append(",");
			}
			values.append("B.").append(quoteIdentifier(k));
		}
		return "MERGE INTO " + tableName + " A USING " + selectSql + " B ON (" + insertSql.toString() + ")" + (where
				.length() > 0
						? new StringBuilder().append(" WHEN MATCHED THEN UPDATE SET ").append(where.toString()).toString()
						: "")
				+ " WHEN NOT MATCHED THEN INSERT (" + cols.toString() + ") VALUES (" + values.toString() + ")";
	}
}
