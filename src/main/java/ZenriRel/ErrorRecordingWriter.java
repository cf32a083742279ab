package ZenriRel;

import java.util.Hashtable;

class ErrorRecordingWriter extends WriterBase {
	
	private final DeployRequest owner;

	public ErrorRecordingWriter( Hashtable<String, String[]> opts, DeployRequest request ) throws ParseException {
		super( opts );
		owner = request;
	}
	
	@Override
	public void appendTo( StringBuilder writer, String body ) {
		super.appendTo( writer, body );
		
		if ( hasErrors() && isStrict() ) {
			owner.error = (Exception) getErrors().get( 0 );
		}		
	}		
	
}
