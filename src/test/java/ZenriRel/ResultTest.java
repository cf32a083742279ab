package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ResultTest
{
	private final List<Object[]> conversions = new ArrayList<Object[]>();

	private final ValueConverter converter = new ValueConverter()
	{
		@Override
		public Object convert(Object val, int fieldType, int expectedType)
		{
			conversions.add(new Object[] { val, fieldType, expectedType });
			return Integer.valueOf((String) val);
		}

		@Override
		public String format(Object value)
		{
			return String.valueOf(value);
		}

		@Override
		public Object parse(String value, int style, int mode)
		{
			return value;
		}
	};

	private ListResultSet twoRows()
	{
		ListResultSet rows = new ListResultSet(new FieldMetadata[] { new FieldMetadata("Amount", Types.VARCHAR, 20) }, converter);
		rows.addRow(new Object[] { "7" });
		rows.addRow(new Object[] { null });
		return rows;
	}

	@Test
	void rowsAreReadBackInOrderAndTheCursorStopsAtBothEnds() throws Exception
	{
		Result rows = twoRows();
		assertTrue(rows.next());
		assertEquals("7", rows.getValue(0));
		assertTrue(rows.next());
		assertNull(rows.getValue(0));
		assertFalse(rows.next());
		assertNull(rows.getValue(0));
		assertTrue(rows.previous());
		assertEquals("7", rows.getValue(0));
		assertFalse(rows.previous());
	}

	@Test
	void aValueIsConvertedOnlyWhenAnotherSqlTypeIsAsked() throws Exception
	{
		Result rows = twoRows();
		rows.next();
		assertEquals("7", rows.getValue(0, Types.VARCHAR));
		assertEquals(7, rows.getValue(0, Types.INTEGER));
		assertArrayEquals(new Object[] { "7", Types.INTEGER, 20 }, conversions.get(0));
		rows.next();
		assertNull(rows.getValue(0, Types.INTEGER));
		assertEquals(1, conversions.size());
	}

	@Test
	void closingDropsTheRows() throws Exception
	{
		Result rows = twoRows();
		rows.next();
		rows.close();
		assertFalse(rows.next());
	}

	@Test
	void aDelegatingResultReadsRowsThroughItsDelegateAndKeepsItsOwnUpdateCount() throws Exception
	{
		Result result = new DelegatingResult(3, twoRows());
		assertTrue(result.next());
		assertEquals("7", result.getValue(0));
		assertEquals(3, result.getUpdateCount());
		assertFalse(new DelegatingResult(0, null).next());
	}
}
