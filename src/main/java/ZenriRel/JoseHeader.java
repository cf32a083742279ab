package ZenriRel;

import java.util.Vector;

// A JOSE header: subclasses give their parameters as JSON members through writeParameters.
abstract class JoseHeader implements Cloneable {

    public void reset()
    {
    }

    protected abstract void writeParameters(Vector values);

    protected void addParameter(Vector values, String name, String value, int type)
    {
        values.add(JsonDocument.member(name, value, type));
    }
}
