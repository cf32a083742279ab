/*
 * X12Reader built from a type and an id and switched to mode 5.
 */
package ZenriRel;

public class ObjectPair extends X12Reader
{
    public ObjectPair(Object type, Object id)
    {
        super(type, id);

        this.setMode(5);
    }
}
