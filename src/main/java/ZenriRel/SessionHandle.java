package ZenriRel;

/**
 * The session handle.
 */
public interface SessionHandle extends EventSource {}
