package ZenriRel;

// Transport a DNS client sends its queries through (TCP, UDP or DNS over HTTPS).
interface ProtocolHandler
{
    boolean isActive();

    void setActive(boolean active);

    void send(byte[] data);

    void doEvents();

    void prepareReceive();

    void close();
}
