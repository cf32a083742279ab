package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.sql.Types;
import org.junit.jupiter.api.Test;

class TransformersTest
{
	private final TypeFormatter formatter = TypeFormatter.Factory.create();
	private final ExecutionOptions options = new ExecutionOptions();

	@Test
	void theSameTypePassesValuesThrough()
	{
		assertSame(Transformers.PASS_THROUGH, Transformers.forTypes(Types.VARCHAR, Types.VARCHAR, formatter));
	}

	@Test
	void numericTargetsAreCast() throws Exception
	{
		assertEquals(Integer.valueOf(42), Transformers.forTypes(Types.VARCHAR, Types.INTEGER, formatter).transform("42", options));
	}

	@Test
	void timesBecomeTextAndBlobsBecomeStreams()
	{
		assertTrue(Transformers.forTypes(Types.TIME, Types.VARCHAR, formatter) instanceof TimeValueCaster);
		assertTrue(Transformers.forTypes(Types.BLOB, Types.LONGVARBINARY, formatter) instanceof BlobToStreamConverter);
	}

	@Test
	void otherTargetsAreParsedByTheFormatter() throws Exception
	{
		assertEquals(Date.valueOf("2024-01-02"), Transformers.forTypes(Types.VARCHAR, Types.DATE, formatter).transform("2024-01-02", options));
	}
}
