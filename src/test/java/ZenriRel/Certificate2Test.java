package ZenriRel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class Certificate2Test {

    static final String PEM = "-----BEGIN CERTIFICATE-----\n"
        + "MIIBejCCASGgAwIBAgIJAI2ES8a5gvCKMAoGCCqGSM49BAMCMCYxDjAMBgNVBAoT\n"
        + "BVplbnJpMRQwEgYDVQQDEwtUZXN0IFNpZ25lcjAgFw0yNjEyMTAyMjEzMjZaGA8y\n"
        + "MTI2MTExNjIyMTMyNlowJjEOMAwGA1UEChMFWmVucmkxFDASBgNVBAMTC1Rlc3Qg\n"
        + "U2lnbmVyMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEZmeWj9dGDOMqN/wX3h8+\n"
        + "h4G7KeUvYqL5jRVz2f8HLny65YdsVDiOLjRvtCJq359YuFGq82lES22E6u0mN5vl\n"
        + "WqM2MDQwHQYDVR0OBBYEFEnup86W2zxifAouxhILjFUYAT1qMBMGA1UdJQQMMAoG\n"
        + "CCsGAQUFBwMDMAoGCCqGSM49BAMCA0cAMEQCIEhkcwW3YNreivtYp8seXLuKLa7q\n"
        + "dZlawiVWCde8N4p6AiATco0ZIU08G7kQACRmXtObwgPy6c9Be0xArIeWLZtgeA==\n"
        + "-----END CERTIFICATE-----\n";

    @Test
    void pemTextGivesNamesSerialAndUsages() {
        Certificate2 cert = new Certificate2(PEM);
        assertTrue(SecurityUtil.namesEqual("CN=Test Signer,O=Zenri", cert.getSubject()));
        assertEquals(cert.getSubject(), cert.getIssuerName());
        assertEquals("8D844BC6B982F08A", cert.getSerialNumberHex());
        assertEquals(java.util.List.of("1.3.6.1.5.5.7.3.3"), cert.getExtendedKeyUsages());
    }

    @Test
    void encodedFormLoadsTheSameCertificate() {
        byte[] der = new Certificate2(PEM).getEncoded();
        assertArrayEquals(der, new Certificate2(der).getEncoded());
    }

    @Test
    void storeBlobIsSearchedBySubject() {
        byte[] blob = PEM.getBytes(StandardCharsets.US_ASCII);
        assertEquals("8D844BC6B982F08A", new Certificate2(7, blob, "Test Signer", "").getSerialNumberHex());
        ApiException e = assertThrows(ApiException.class, () -> new Certificate2(7, blob, "Somebody Else", ""));
        assertEquals(280, e.getErrorCode());
    }

    @Test
    void missingDataIsRefused() {
        assertThrows(ApiException.class, () -> new Certificate2((byte[]) null));
    }
}
