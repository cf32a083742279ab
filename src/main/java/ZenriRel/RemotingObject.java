package ZenriRel;

// Base of the objects a remoting server hands to its clients.
public class RemotingObject {
    public RemotingObject() {
    }
}
