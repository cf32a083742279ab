/*
 * Holds one WindowFrameType connection and two SessionHandle values in final fields, set once in
 * the constructor and returned unchanged by the getters, with no null checks.
 */
package ZenriRel;

/**
 * Container for a connection and two handles
 */
public final class SessionHandles {
    private final WindowFrameType connection;
    private final SessionHandle firstHandle;
    private final SessionHandle secondHandle;

    public SessionHandles( WindowFrameType conn, SessionHandle hdl1, SessionHandle hdl2 ) {
        this.connection = conn;
        this.firstHandle = hdl1;
        this.secondHandle = hdl2;
    }

    public SessionHandle getFirstHandle() {
        return firstHandle;
    }

    public SessionHandle getSecondHandle() {
        return secondHandle;
    }

    public WindowFrameType getConnection() {
        return connection;
    }
}
