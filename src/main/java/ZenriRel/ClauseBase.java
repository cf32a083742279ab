package ZenriRel;

public abstract class ClauseBase implements DeepCloneable
{
    protected CloneableList<Object> items = new CloneableList<Object>();
    protected CloneableList<String> aliases = new CloneableList<String>();
    protected String kind;
    protected int flags;

    protected ClauseBase()
    {
    }

    protected ClauseBase(ResultCursor3 records) throws Exception
    {
        this.kind = records.peekRecord().text;
    }

    @Override
    public abstract Object clone();
}
