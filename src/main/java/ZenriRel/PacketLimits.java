package ZenriRel;

// Size limits of the MySQL wire protocol: a packet carries at most 2^24 - 1 payload bytes.
final class PacketLimits {
    public static final int MAX_PAYLOAD = 0xFFFFFF;
    public static final int MAX_PACKET = MAX_PAYLOAD + 1;

    private PacketLimits() {
    }
}
