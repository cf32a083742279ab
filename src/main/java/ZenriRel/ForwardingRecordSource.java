/*
 * Exposes the wrapped source's columns and field values when that source is a FieldSource.
 * Otherwise it falls back to an empty column array or a null value.
 */
package ZenriRel;

public class ForwardingRecordSource extends RecordSourceWrapper implements FieldSource
{
    public ForwardingRecordSource(SessionContext session, QueryResult result, ResultOptions options)
    {
        super(session, result, options);
    }

    @Override
    public ColumnMetadata[] getColumns()
    {
        return (this.inner instanceof FieldSource ? ((FieldSource)this.inner).getColumns() : new ColumnMetadata[0]);
    }

    @Override
    public Object getField(String name, int index) throws Exception
    {
        if (this.inner instanceof FieldSource)
        {
            // The listener is notified before each delegated read unless silent is set; reads from
            // a source that is not a FieldSource send no event.
            if (this.listener != null && !this.silent)
                this.listener.onEvent(this.owner, 3, 1);

            return ((FieldSource)this.inner).getField(name, index);
        }
        else
            return null;
    }

    @Override
    public Object getField(int index) throws Exception
    {
        if (this.inner instanceof FieldSource)
        {
            if (this.listener != null && !this.silent)
                this.listener.onEvent(this.owner, 3, 1);

            return ((FieldSource)this.inner).getField(index);
        }
        else
            return null;
    }
}
