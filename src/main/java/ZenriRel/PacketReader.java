package ZenriRel;

// The packet channel between the MySQL front and one client.
interface PacketReader {
}
