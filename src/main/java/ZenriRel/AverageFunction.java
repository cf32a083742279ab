package ZenriRel;

import java.math.BigDecimal;
import java.math.MathContext;

public class AverageFunction implements ValueResolver2 {	

	public AverageFunction() {		
	}

	@Override
	public String resolve( String[] parameters, String[] names ) throws ParseException {
		BigDecimal total = BigDecimal.ZERO;		
		
		for ( int i = 0; i < parameters.length; ++i ) {
			total = total.add( BigDecimalUtil.parseBigDecimal( parameters[ i ], BigDecimal.ZERO ) );
		}
		
		BigDecimal result = total.divide( BigDecimal.valueOf( parameters.length ), MathContext.DECIMAL128 );
		return BigDecimalUtil.formatBigDecimal( result );
	}
	
}
