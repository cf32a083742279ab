package ZenriRel;

public class LookupFunction extends FunctionBase implements ValueResolver2 {

	private static final StringContainsFunction converter = new StringContainsFunction();
	
	public LookupFunction() {		
	}

	@Override
	public String evaluate( String[] argsRef ) throws ParseException {
		String[] theArgs;
		
		if ( argsRef.length != 2 ) {
			throw ErrorFactory.create( StringUtils.functionName( this ), "Two parameters are required.", new Object[ 0 ] );			
		} else {
			theArgs = new String[ 3 ];
			theArgs[ 0 ] = argsRef[ 1 ];
			theArgs[ 1 ] = "1";
			theArgs[ 2 ] = "0";
		}			
		
		return converter.formatValue( argsRef[ 0 ], theArgs );
	}
	
}
