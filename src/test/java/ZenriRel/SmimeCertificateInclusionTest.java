package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

// The signed message carries the certificates the inclusion setters ask for.
class SmimeCertificateInclusionTest {

	private static X509Certificate selfSigned(String name, KeyPair keys) throws Exception {
		Date now = new Date();
		return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(new X500Name(name), BigInteger.ONE, now,
				new Date(now.getTime() + 86400000L), new X500Name(name), keys.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
	}

	private static List<String> signedCertificates(boolean signerCert, boolean chain) throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setKeyEntry("signer", keys.getPrivate(), "pw".toCharArray(), new java.security.cert.Certificate[] { selfSigned("CN=Signer", keys) });
		ByteArrayOutputStream p12 = new ByteArrayOutputStream();
		ks.store(p12, "pw".toCharArray());
		SmimeEncoder enc = new SmimeEncoder(null);
		enc.setSignerCertificate(new Certificate2(3, p12.toByteArray(), "*", "pw"));
		enc.setCaCertificate(new Certificate2(selfSigned("CN=CA", KeyPairGenerator.getInstance("RSA").generateKeyPair()).getEncoded()));
		enc.setHashAlgorithm("sha-256");
		enc.setDetachedSignature(false);
		enc.setIncludeSignerCert(signerCert);
		enc.setIncludeChain(chain);
		byte[] out = enc.wrapStream(new ByteArrayInputStream("hi\r\n".getBytes()), false, false, true, "Content-Type: text/plain\r\n\r\n", false, 0).readAllBytes();
		List<String> names = new ArrayList<String>();
		for (Object c : new CMSSignedData(out).getCertificates().getMatches(null)) {
			names.add(((X509CertificateHolder) c).getSubject().toString());
		}
		return names;
	}

	@Test
	void signerCertAndChainAreLeftOutByTheirOwnSetters() throws Exception {
		assertEquals(List.of("CN=CA"), signedCertificates(false, true));
		assertEquals(List.of("CN=Signer"), signedCertificates(true, false));
	}
}
