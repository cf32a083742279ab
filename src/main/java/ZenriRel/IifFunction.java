package ZenriRel;

public class IifFunction extends BaseFunction implements ValueResolver2 {

	public IifFunction() {		
	}

	@Override
	public String formatValue( String theConditionExpr, String[] trueFalse ) throws ParseException {		
		
		String theTrue = trueFalse != null && trueFalse.length > 0 ? trueFalse[ 0 ] : Boolean.TRUE.toString();
		String theFalse = trueFalse != null && trueFalse.length > 1 ? trueFalse[ 1 ] : Boolean.FALSE.toString();
						
		if ( !StringUtils.isBlank( theConditionExpr ) && StringUtils.isBoolean( theConditionExpr ) && 
			 StringUtils.isTrue( theConditionExpr ) ) {
			return theTrue;
		} else {
			return theFalse;
		}
	}
	
}
