package ZenriRel;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ByteWriterTest {

    @Test
    void sessionDataIsWrittenBigEndianWithLengthPrefixes() {
        SessionKeyData data = new SessionKeyData();
        data.protocolVersion = 0x0303;
        data.sessionId = new byte[] { 9 };
        data.cipherSuite = 0x1301;
        assertArrayEquals(new byte[] { 0, 0, 3, 3, 0, 0, 0, 1, 9, 0, 0, 0x13, 1, 0, 0, 0, 0, 0, 0, 0, 0 }, data.serialize());
    }
}
