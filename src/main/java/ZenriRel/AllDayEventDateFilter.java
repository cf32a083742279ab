/*
 * Passes each row on to a delegate processor, first cutting its start and end values to a plain
 * date when the row is flagged as an all-day event.
 */
package ZenriRel;

class AllDayEventDateFilter implements ExecuteOptions
{
    
    private final ExecuteOptions delegate;
    private final ExpressionBuilder eventContext;
    
    public AllDayEventDateFilter(ExecuteOptions delegate, ExpressionBuilder context)
    {
        this.delegate = delegate;
        this.eventContext = context;
    }
    
    @Override
    public void process(ConfigMap row) throws ApiException3
    {
        // The unprefixed flag wins, and the alias-prefixed columns are checked only when it is
        // missing or false; a missing flag parses as false.
        if (Strings.parseBoolean(row.get("IsAllDayEvent"), false))
        {
            normalizeDateField(row, "StartDateTime");
            normalizeDateField(row, "EndDateTime");
        }
        else if (Strings.parseBoolean(row.get(this.eventContext.getAlias() + ".IsAllDayEvent"), false))
        {
            normalizeDateField(row, this.eventContext.getAlias() + ".StartDateTime");
            normalizeDateField(row, this.eventContext.getAlias() + ".EndDateTime");
        }
        this.delegate.process(row);
    }
    
    // keeps only the date part of the timestamp
    private static void normalizeDateField(ConfigMap row, String name) throws ApiException3
    {
        String field = row.get(name);
        
        if (!Strings.isNullOrEmpty(field))
        {
            // Text from the first 'T' on is dropped and the rest is parsed as yyyy-MM-dd, then the
            // parsed value's string form is written back; null or empty values are left untouched.
            int pos = field.indexOf('T');
            
            if (pos >= 0)
            {
                field = field.substring(0, pos);
            }
            
            field = DateUtil.parse(field, "yyyy-MM-dd", false).toString();
            row.set(name, field);
        }
    }
    
}
