package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.Vector;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SmimeEncoderTest {
	private static final String HEADERS = "Content-Type: text/plain\r\n\r\n";
	private static final String BODY = "Order 4711 shipped.\r\n";
	private static KeyPair keys;
	private static Certificate2 cert;

	@BeforeAll
	static void makeCertificate() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		keys = gen.generateKeyPair();
		X500Name name = new X500Name("CN=Test Signer");
		Date now = new Date();
		X509Certificate x509 = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE, now,
				new Date(now.getTime() + 86400000L), name, keys.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setKeyEntry("signer", keys.getPrivate(), "pw".toCharArray(), new java.security.cert.Certificate[] { x509 });
		ByteArrayOutputStream p12 = new ByteArrayOutputStream();
		ks.store(p12, "pw".toCharArray());
		cert = new Certificate2(3, p12.toByteArray(), "*", "pw");
	}

	private static byte[] run(SmimeEncoder enc, boolean encrypt, boolean compress, boolean sign) throws Exception {
		return enc.wrapStream(new ByteArrayInputStream(BODY.getBytes(StandardCharsets.US_ASCII)), encrypt, compress, sign, HEADERS, false, 0).readAllBytes();
	}

	@Test
	void detachedSignatureVerifiesOverTheFirstPart() throws Exception {
		SmimeEncoder enc = new SmimeEncoder(null);
		enc.setSignerCertificate(cert);
		enc.setHashAlgorithm("sha-256");
		enc.setIncludeCerts(true);
		String out = new String(run(enc, false, false, true), StandardCharsets.ISO_8859_1);
		assertTrue(enc.getHeaders().contains("multipart/signed; protocol=\"application/pkcs7-signature\"; micalg=sha-256"));
		String boundary = enc.getHeaders().replaceAll("(?s).*boundary=\"([^\"]+)\".*", "$1");
		String[] parts = out.split("--" + boundary);
		String content = parts[1].substring(2, parts[1].length() - 2);
		assertEquals(HEADERS + BODY, content);
		String signature = parts[2].substring(parts[2].indexOf("\r\n\r\n") + 4);
		CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(content.getBytes(StandardCharsets.ISO_8859_1)),
				Base64.getMimeDecoder().decode(signature));
		SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
		assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert.getCertificate())));
		assertEquals(1, signed.getCertificates().getMatches(null).size());
	}

	@Test
	void envelopedDataDecryptsForTheRecipient() throws Exception {
		SmimeEncoder enc = new SmimeEncoder(null);
		Vector recipients = new Vector();
		recipients.add(cert);
		enc.setRecipients(recipients);
		enc.setEncryptionAlgorithm("aescbc256");
		assertEquals("AESCBC256", enc.getEncryptionAlgorithm());
		byte[] out = run(enc, true, false, false);
		assertTrue(enc.getHeaders().contains("smime-type=enveloped-data"));
		CMSEnvelopedData env = new CMSEnvelopedData(out);
		assertEquals("2.16.840.1.101.3.4.1.42", env.getEncryptionAlgOID());
		RecipientInformation r = env.getRecipientInfos().getRecipients().iterator().next();
		assertEquals(HEADERS + BODY, new String(r.getContent(new JceKeyTransEnvelopedRecipient(keys.getPrivate())), StandardCharsets.ISO_8859_1));
	}

	@Test
	void base64AndQuotedPrintableInputIsDecodedBeforeItIsEncrypted() throws Exception {
		SmimeEncoder enc = new SmimeEncoder(null);
		Vector recipients = new Vector();
		recipients.add(cert);
		enc.setRecipients(recipients);
		enc.setEncryptionAlgorithm("aescbc256");
		enc.setBase64Decode(true);
		String[][] inputs = { { "base64", Base64.getMimeEncoder().encodeToString(BODY.getBytes(StandardCharsets.US_ASCII)) }, { "quoted-printable", "Order=204711 shipped.\r\n" } };
		for (String[] input : inputs) {
			String headers = "Content-Type: text/plain\r\nContent-Transfer-Encoding: " + input[0] + "\r\n\r\n";
			byte[] out = enc.wrapStream(new ByteArrayInputStream(input[1].getBytes(StandardCharsets.US_ASCII)), true, false, false, headers, false, 0).readAllBytes();
			RecipientInformation r = new CMSEnvelopedData(out).getRecipientInfos().getRecipients().iterator().next();
			assertEquals(headers + BODY, new String(r.getContent(new JceKeyTransEnvelopedRecipient(keys.getPrivate())), StandardCharsets.ISO_8859_1));
		}
	}

	@Test
	void compressedThenEncryptedCarriesTheCompressedEntity() throws Exception {
		SmimeEncoder enc = new SmimeEncoder(null);
		Vector recipients = new Vector();
		recipients.add(cert);
		enc.setRecipients(recipients);
		enc.setEncryptionAlgorithm("AESGCM256");
		byte[] out = run(enc, true, true, false);
		assertTrue(enc.getHeaders().contains("smime-type=authEnveloped-data"));
		org.bouncycastle.cms.CMSAuthEnvelopedData env = new org.bouncycastle.cms.CMSAuthEnvelopedData(out);
		byte[] inner = env.getRecipientInfos().getRecipients().iterator().next().getContent(new JceKeyTransEnvelopedRecipient(keys.getPrivate()).setContentProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider()));
		String text = new String(inner, StandardCharsets.ISO_8859_1);
		assertTrue(text.startsWith("Content-Type: application/pkcs7-mime; smime-type=compressed-data"));
		byte[] der = java.util.Arrays.copyOfRange(inner, text.indexOf("\r\n\r\n") + 4, inner.length);
		byte[] plain = new org.bouncycastle.cms.CMSCompressedData(der).getContent(new org.bouncycastle.cms.jcajce.ZlibExpanderProvider());
		assertEquals(HEADERS + BODY, new String(plain, StandardCharsets.ISO_8859_1));
	}
}
