package ZenriRel;

public class Parameter implements DeepCloneable
{
    private String text;
    private Object value;
    private int scale;

    public Parameter(String text, Object value)
    {
        this.text = text;
        this.value = value;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public Object getObject()
    {
        return value;
    }

    public void setObject(Object value)
    {
        this.value = value;
    }

    public int getScale()
    {
        return scale;
    }

    public void setScale(int scale)
    {
        this.scale = scale;
    }

    public String toDisplayString()
    {
        return value == null ? null : value.toString();
    }

    @Override
    public Object clone()
    {
        Parameter copy = new Parameter(text, value);
        copy.scale = scale;
        return copy;
    }
}
