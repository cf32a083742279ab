package ZenriRel;

/**
 * Pairs a parameter name with its column. Both fields are final.
 */
class ParameterBinding
{
    public ParameterBinding(String name, ColumnDef column)
    {
        this.name = name;
        this.column = column;
    }
    
    // The name of the binding parameter.
    public final String name;
    
    // The column type for further translation.
    public final ColumnDef column;
}
