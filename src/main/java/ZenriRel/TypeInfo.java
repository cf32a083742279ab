package ZenriRel;

public class TypeInfo
{
    private final int dataType;
    private final int precision;
    private final int scale;

    public TypeInfo(int dataType, int columnSize, int precision, int scale)
    {
        this.dataType = dataType;
        this.precision = precision;
        this.scale = scale;
    }

    public int getDataType()
    {
        return dataType;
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
