/*
 * Message carrying one session's name, timestamp, path, type, owner, label and active flag.
 */
package ZenriRel;

public class SessionInfo extends Message {
    private String m_name;
    private long m_timestamp;
    private String m_path;
    private String m_type;
    private String m_owner;
    private String m_label;
    private boolean m_active;

    public SessionInfo(String item, String typeLabel, String sessionType, long id, String timeStamp, String file, boolean author) {
        // Arguments map to fields by position, not by name: sessionType sets m_name, id sets
        // m_timestamp, timeStamp sets m_path, file sets m_owner, item sets m_label and author sets
        // m_active.
        this.m_name = sessionType;
        this.m_timestamp = id;
        this.m_path = timeStamp;
        this.m_type = typeLabel;
        this.m_owner = file;
        this.m_label = item;
        this.m_active = author;
    }

    /**
     * Creates a new SessionInfo object.
     */
    public SessionInfo() {
        // Strings default to empty, the timestamp to 0 and the flag to inactive.
        this.m_name = "";
        this.m_timestamp = 0;
        this.m_path = "";
        this.m_type = "";
        this.m_owner = "";
        this.m_label = "";
        this.m_active = false;
    }

    public boolean isActive() {
        return m_active;
    }

    @Override
    public Object clone() throws CloneNotSupportedException{
        // Widened to public; the copy comes from the superclass clone.
        return super.clone();
    }
}
