package ZenriRel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// An ordered list of column (or procedure parameter) metadata, looked up by position or by name.
public class MetadataList
{
    private final List<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();

    public MetadataList()
    {
    }

    public MetadataList(ColumnMetadata[] columns)
    {
        if (columns != null)
            this.columns.addAll(Arrays.asList(columns));
    }

    public int size()
    {
        return columns.size();
    }

    public ColumnMetadata getColumn(int index)
    {
        return columns.get(index);
    }

    public ColumnMetadata columnAt(int index)
    {
        return getColumn(index);
    }

    public String nameAt(int index)
    {
        return getColumn(index).getName();
    }

    public boolean hasName(String name)
    {
        for (ColumnMetadata column : columns)
        {
            if (Strings.equalsIgnoreCase(stripPrefix(column.getName()), stripPrefix(name)))
                return true;
        }
        return false;
    }

    public ColumnMetadata[] getColumns()
    {
        return columns.toArray(new ColumnMetadata[columns.size()]);
    }

    public List<ColumnMetadata> getColumnList()
    {
        return new ArrayList<ColumnMetadata>(columns);
    }

    public void add(ColumnMetadata column)
    {
        columns.add(column);
    }

    public boolean remove(ColumnMetadata column)
    {
        return columns.remove(column);
    }

    private static String stripPrefix(String name)
    {
        return name != null && name.startsWith("@") ? name.substring(1) : name;
    }
}
