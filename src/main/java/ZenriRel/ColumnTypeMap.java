package ZenriRel;

import java.sql.Types;

/**
 * A flat table with 20 slots per column, indexed as column * 20 + typeSlot(type). Example: column
 * 2 with VARCHAR (slot 14) is index 54.
 */
class ColumnTypeMap
{
	// one slot per index returned by typeSlot (0 to 19)
	private static int width = 20;

	private Transformer[] values;

	/**
	 * Valid column indexes run from 0 to colCount - 1.
	 */
	public ColumnTypeMap(int colCount)
		{
		this.values = new Transformer[colCount * ColumnTypeMap.width];	
		}
	
    /**
     * Returns the Transformer mapped to the given (logical) column index and SQL type.
     * @param oneColumn The (logical) column index to access
     * @param objectiveDataType The JDBC data type to pull the transformer from.
     * @return The transformer for the type passed.
     */
    public Transformer get(int oneColumn, int objectiveDataType) 
    {
    	return this.values[(oneColumn * width + typeSlot(objectiveDataType))]; 
    }
    
	public void put(int oneColumn, int objectiveDataType, Transformer oneTransformer)
    {
    	this.values[(oneColumn * width + typeSlot(objectiveDataType))] = oneTransformer;
    }

	/**
	 * Returns the slot index for a data type number
	 * @param objectiveDataType
	 * @return an integer in the range 0 to 19, depending on what 'objectiveDataType' is passed in.
	 * Types that are not listed use slot 0.
	 */
	private int typeSlot(int objectiveDataType)
	{
		switch(objectiveDataType)
		{
			case -99: return 19;
			case Types.TINYINT: return 9;
			case Types.BIGINT: return 12;
			case Types.LONGVARBINARY: return 2;
			case Types.VARBINARY: return 1;
			case Types.BINARY: return 0;
			case Types.NUMERIC: return 17;
			case Types.DECIMAL: return 7;
			case Types.INTEGER: return 11;
			case Types.SMALLINT: return 10;
			case Types.FLOAT: return 13;
			case Types.DOUBLE: return 8;
			case Types.VARCHAR: return 14;
			case Types.BOOLEAN: return 4;
			case Types.DATE: return 5;
			case Types.TIME: return 15;
			case Types.TIMESTAMP: return 6;
			case Types.JAVA_OBJECT: return 16;
			case Types.BLOB: return 3;
			case 66647: return 18;
			// Unlisted types share slot 0 with BINARY, so they read and overwrite the same entry.
			default: return 0;
		}
	}	
}
