package ZenriRel;

public class TypeInfo
{
    public TypeInfo(int dataType, int columnSize, int precision, int scale)
    {
    }
}
