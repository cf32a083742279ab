package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ResultTest
{
	private static final class TwoRows implements Result
	{
		private int row = -1;

		@Override
		public FieldMetadata[] getColumns()
		{
			return new FieldMetadata[] { new ColumnDef("Value", 12, 20) };
		}

		@Override
		public boolean next()
		{
			return ++row < 2;
		}

		@Override
		public void reset()
		{
			row = -1;
		}

		@Override
		public Object getValue(int column)
		{
			return "row" + row;
		}

		@Override
		public int getRowCount()
		{
			return 2;
		}
	}

	@Test
	void synonymsReachTheMembersAnImplementerGives() throws Exception
	{
		Result result = new TwoRows();
		assertEquals(1, result.getColumnCount());
		assertEquals(2, result.getCount());
		assertEquals("row1", result.getCellAt(0, 1));
		assertEquals("row0", result.getValueAt(0, 0));
		assertEquals("row0", result.getConverted(0, 12));
	}
}
