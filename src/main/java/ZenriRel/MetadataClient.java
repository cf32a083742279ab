package ZenriRel;

// The driver's SQL type list as DatabaseMetaData.getTypeInfo reports it: the entry for a java.sql.Types code and optional type name.
public interface MetadataClient {
	TypeInfoRecord getTypeInfo(int dataType, String catalog, String schema, String typeName, boolean approximate) throws Exception;
}
