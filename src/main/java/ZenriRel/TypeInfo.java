package ZenriRel;

public class TypeInfo
{
    private final int dataType;
    private final int columnSize;
    private final int precision;
    private final int scale;

    public TypeInfo(int dataType, int columnSize, int precision, int scale)
    {
        this.dataType = dataType;
        this.columnSize = columnSize;
        this.precision = precision;
        this.scale = scale;
    }

    public int getDataType()
    {
        return dataType;
    }

    public int getColumnSize()
    {
        return columnSize;
    }

    public int getPrecision()
    {
        return precision;
    }

    public int getScale()
    {
        return scale;
    }
}
