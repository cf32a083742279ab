package ZenriRel;

// Receives the events of a message being taken apart.
public interface LogListener5
{
}
