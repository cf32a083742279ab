package ZenriRel;

final class SourceDescriptor extends BaseSource {
		
	public SourceDescriptor( String name, SourceType sourceType ) {
		super( null, name, sourceType );
	}
			
}
