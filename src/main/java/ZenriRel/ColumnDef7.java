package ZenriRel;

// A column of a system table: its position, name, SQL type and size (the name is kept as the type name, as ColumnDef does).
public class ColumnDef7 extends ColumnDef
{
    public ColumnDef7(int index, String name, int sqlType, int size)
    {
        super(index, name, name, name, name, sqlType, 0, size, size, size,
                true, false, false, false, false, true, true, null, null, null);
    }

    public static ColumnDef7 of(int index, FieldMetadata column)
    {
        if (column instanceof ColumnDef7 && column.getId() == index)
            return (ColumnDef7) column;
        return new ColumnDef7(index, column.getTypeName(), column.getLength(), column.getMaxLength());
    }
}
