package ZenriRel;

// Receives the events an SshSession2 passes on.
public interface SessionListener extends SessionEventHandler
{
}
