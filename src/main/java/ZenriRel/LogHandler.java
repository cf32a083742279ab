package ZenriRel;

// The handler that writes a settings source's log.
public interface LogHandler {
}
