package ZenriRel;

// A column added to a system table by configuration; its value is read from the listed item's property of the same name.
public class ExtraColumn
{
    private final String name;

    public ExtraColumn(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
