package ZenriRel;

public class ParquetConnection extends GoogleBigQueryBase {
	
	public ParquetConnection( ConnectionHolder parent ) {
		super( parent );
	}
	
	public static boolean isParquetDriver( String driverClass ) {
		return !StringUtils.isBlank( driverClass ) && 
			   ( StringUtils.containsIgnoreCase( driverClass, "parquet" ) || 
			     StringUtils.containsIgnoreCase( driverClass, "cdata.jdbc.parquet.ParquetDriver" ) );
	}
			
	@Override
	public ConfigOptions buildSettings() {
		ConfigOptions p = super.buildSettings();
		p.visible = true;	
		return p;
	}	

}
