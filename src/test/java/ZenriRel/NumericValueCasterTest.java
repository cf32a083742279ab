package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.sql.Types;
import org.junit.jupiter.api.Test;

class NumericValueCasterTest
{
	private final ExecutionOptions options = new ExecutionOptions();

	@Test
	void numericTextBecomesTheColumnType() throws Exception
	{
		assertEquals(Byte.valueOf((byte) 12), new NumericValueCaster(Types.TINYINT).transform(" 12 ", options));
		assertEquals(Long.valueOf(7L), new NumericValueCaster(Types.BIGINT).transform(7.9, options));
		assertEquals(Integer.valueOf(1), new NumericValueCaster(Types.INTEGER).transform(Boolean.TRUE, options));
	}

	@Test
	void decimalsKeepTheDigitsOfADouble() throws Exception
	{
		assertEquals(new BigDecimal("1.5"), new NumericValueCaster(Types.DECIMAL).transform(1.5d, options));
	}

	@Test
	void valuesOutOfRangeOrNotNumbersAreRefused()
	{
		assertThrows(NumberFormatException.class, () -> new NumericValueCaster(Types.TINYINT).transform("300", options));
		assertThrows(NumberFormatException.class, () -> new NumericValueCaster(Types.SMALLINT).transform("abc", options));
	}

	@Test
	void nonNumericColumnTypesAreRefused()
	{
		assertThrows(ParseException.class, () -> new NumericValueCaster(Types.VARCHAR).transform("1", options));
	}
}
