package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SecurityUtilTest {

    @Test
    void comparesDistinguishedNamesByTheirParts() {
        assertTrue(SecurityUtil.namesEqual("CN=Okta, O=Example Inc", "cn=okta,o=example inc"));
        assertFalse(SecurityUtil.namesEqual("CN=Okta, O=Example", "CN=Okta, O=Other"));
        assertTrue(SecurityUtil.namesEqual("not a name", " NOT A NAME "));
    }

    @Test
    void loadsFileBytesAndFailsOnMissingFiles(@TempDir Path dir) throws Exception {
        Path conf = Files.write(dir.resolve("krb5.conf"), new byte[] {1, 2, 3});
        assertArrayEquals(new byte[] {1, 2, 3}, SecurityUtil.loadBytes(conf.toString()));
        assertThrows(IOException.class, () -> SecurityUtil.loadBytes(dir.resolve("missing.conf").toString()));
    }
}
