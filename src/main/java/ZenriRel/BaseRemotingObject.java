/*
 * A RemotingObject subclass that adds only a public no-argument constructor.
 */
package ZenriRel;

public class BaseRemotingObject extends RemotingObject
{

    public BaseRemotingObject()
    {
    }
}
