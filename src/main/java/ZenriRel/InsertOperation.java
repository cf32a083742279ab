/*
 * INSERT statement that sets its keyword in both constructors; cloning builds a copy with a null
 * context and fills it through `copyFrom`.
 */
package ZenriRel;

public class InsertOperation extends InsertStatement
{
    public InsertOperation(final ParseContext context) {
        super(context);
        this.keyword = "INSERT";
    }
    
    public InsertOperation(final ResultCursor3 mainCommand, final ParseContext context) throws Exception {
        super(mainCommand, context);
        this.keyword = "INSERT";
    }
    
    @Override
	public Object clone() {
        final InsertOperation q = new InsertOperation(null);
        q.copyFrom(this);
        return q;
    }
}
