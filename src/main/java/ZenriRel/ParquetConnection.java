package ZenriRel;

public class ParquetConnection extends BaseMetaData {
	
	public ParquetConnection( ProviderApi parent ) {
		super( parent );
	}
	
	public static boolean isParquetDriver( String driverClass ) {
		return !StringUtils.isBlank( driverClass ) && 
			   ( StringUtils.containsIgnoreCase( driverClass, "parquet" ) || 
			     StringUtils.containsIgnoreCase( driverClass, "cdata.jdbc.parquet.ParquetDriver" ) );
	}
			
	@Override
	public ConfigOptions createSettings() {
		ConfigOptions p = super.createSettings();
		p.visible = true;	
		return p;
	}	

}
