package ZenriRel;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.Date;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OcspRequestBuilderTest {

    static KeyPair caKeys;
    static X509CertificateHolder ca;
    static X509CertificateHolder leaf;
    static DigestCalculatorProvider digests;

    @BeforeAll
    static void certificates() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        caKeys = gen.generateKeyPair();
        KeyPair leafKeys = gen.generateKeyPair();
        X500Name caName = new X500Name("CN=Test CA,O=Zenri");
        Date from = new Date(System.currentTimeMillis() - 60000);
        Date to = new Date(System.currentTimeMillis() + 86400000L);
        ca = sign(new JcaX509v3CertificateBuilder(caName, BigInteger.ONE, from, to, caName, caKeys.getPublic()), caKeys.getPrivate());
        leaf = sign(new JcaX509v3CertificateBuilder(caName, BigInteger.valueOf(4711), from, to, new X500Name("CN=Leaf,O=Zenri"), leafKeys.getPublic()), caKeys.getPrivate());
        digests = new JcaDigestCalculatorProviderBuilder().build();
    }

    static X509CertificateHolder sign(X509v3CertificateBuilder builder, PrivateKey key) throws Exception {
        return builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(key));
    }

    static OcspRequestBuilder builder() throws Exception {
        OcspRequestBuilder b = new OcspRequestBuilder();
        b.setNonce(ca.getEncoded());
        b.addCert(leaf.getEncoded());
        return b;
    }

    static byte[] response(CertificateStatus status, PrivateKey signingKey) throws Exception {
        return response(status, signingKey, new RespID(ca.getSubject()), null);
    }

    static byte[] response(CertificateStatus status, PrivateKey signingKey, RespID responder, X509CertificateHolder[] certs) throws Exception {
        CertificateID id = new CertificateID(digests.get(CertificateID.HASH_SHA1), ca, leaf.getSerialNumber());
        BasicOCSPRespBuilder basic = new BasicOCSPRespBuilder(responder);
        basic.addResponse(id, status);
        return new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL,
            basic.build(new JcaContentSignerBuilder("SHA256withRSA").build(signingKey), certs, new Date())).getEncoded();
    }

    static int delegatedStatus(CertificateStatus status, boolean byKeyHash) throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Date from = new Date(System.currentTimeMillis() - 60000);
        X509CertificateHolder responder = sign(new JcaX509v3CertificateBuilder(ca.getSubject(), BigInteger.TWO, from, new Date(from.getTime() + 86400000L),
            new X500Name("CN=Responder"), keys.getPublic()).addExtension(Extension.extendedKeyUsage, false,
            new ExtendedKeyUsage(KeyPurposeId.id_kp_OCSPSigning)), caKeys.getPrivate());
        RespID id = byKeyHash ? new RespID(responder.getSubjectPublicKeyInfo(), digests.get(CertificateID.HASH_SHA1)) : new RespID(responder.getSubject());
        OcspRequestBuilder b = builder();
        b.parseResponse(response(status, keys.getPrivate(), id, new X509CertificateHolder[] { responder }));
        return b.getResponses().get(0).status;
    }

    @Test
    void requestCarriesTheCertIdOfTheCertificate() throws Exception {
        OCSPReq req = new OCSPReq(builder().encode());
        Req[] list = req.getRequestList();
        assertEquals(1, list.length);
        CertificateID id = list[0].getCertID();
        assertEquals(BigInteger.valueOf(4711), id.getSerialNumber());
        assertEquals(CertificateID.HASH_SHA1.getAlgorithm(), id.getHashAlgOID());
        assertTrue(id.matchesIssuer(ca, digests));
    }

    @Test
    void signedResponseGivesTheStatusOfEachCertificate() throws Exception {
        OcspRequestBuilder good = builder();
        good.parseResponse(response(CertificateStatus.GOOD, caKeys.getPrivate()));
        assertEquals(CertStatusInfo.GOOD, good.getResponses().get(0).status);

        OcspRequestBuilder revoked = builder();
        revoked.parseResponse(response(new RevokedStatus(new Date(), 1), caKeys.getPrivate()));
        assertEquals(CertStatusInfo.REVOKED, revoked.getResponses().get(0).status);
    }

    @Test
    void delegatedResponderNamedBySubjectIsAccepted() throws Exception {
        assertEquals(CertStatusInfo.REVOKED, delegatedStatus(new RevokedStatus(new Date(), 1), false));
    }

    @Test
    void delegatedResponderNamedByKeyHashIsAccepted() throws Exception {
        assertEquals(CertStatusInfo.GOOD, delegatedStatus(CertificateStatus.GOOD, true));
    }

    @Test
    void responderCertificateNotSignedByTheIssuerIsRejected() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Date from = new Date(System.currentTimeMillis() - 60000), to = new Date(from.getTime() + 86400000L);
        X509CertificateHolder sameName = sign(new JcaX509v3CertificateBuilder(ca.getSubject(), BigInteger.TEN, from, to, ca.getSubject(), keys.getPublic()), keys.getPrivate());
        X509CertificateHolder delegated = sign(new JcaX509v3CertificateBuilder(ca.getSubject(), BigInteger.TEN, from, to, new X500Name("CN=Responder"), keys.getPublic())
            .addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_OCSPSigning)), keys.getPrivate());
        for (X509CertificateHolder forged : new X509CertificateHolder[] { sameName, delegated }) {
            byte[] res = response(CertificateStatus.GOOD, keys.getPrivate(), new RespID(forged.getSubject()), new X509CertificateHolder[] { forged });
            assertThrows(ApiException.class, () -> builder().parseResponse(res), forged.getSubject().toString());
        }
    }

    @Test
    void responseSignedByAnotherKeyIsRejected() throws Exception {
        KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        ApiException e = assertThrows(ApiException.class,
            () -> builder().parseResponse(response(CertificateStatus.GOOD, other.getPrivate())));
        assertTrue(e.getMessage().contains("Invalid signature"), e.getMessage());
    }

    @Test
    void unsuccessfulStatusIsReported() throws Exception {
        byte[] refused = new OCSPRespBuilder().build(OCSPRespBuilder.UNAUTHORIZED, null).getEncoded();
        ApiException e = assertThrows(ApiException.class, () -> builder().parseResponse(refused));
        assertTrue(e.getMessage().contains("Unauthorized"), e.getMessage());
    }
}
