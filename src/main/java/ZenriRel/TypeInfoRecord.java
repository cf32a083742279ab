package ZenriRel;

// One row of the driver's SQL type list (DatabaseMetaData.getTypeInfo).
public class TypeInfoRecord {
	public String typeName;
	public int dataType;
	public int sqlDataType;
	public int precision;
	public String createParams;
	public String createParamsArgs;
	public String localTypeName;
	public boolean nullable;
	public boolean caseSensitive;
	public String minimumScale;
	public String maximumScale;
	public int flags;
}
