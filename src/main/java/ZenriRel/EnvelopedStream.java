package ZenriRel;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.spec.MGF1ParameterSpec;
import java.util.Vector;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cms.CMSAuthEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.RecipientInfoGenerator;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.operator.OutputAEADEncryptor;
import org.bouncycastle.operator.jcajce.JcaAlgorithmParametersConverter;

// CMS EnvelopedData (or AuthEnvelopedData for AES-GCM) of a MIME entity for the recipients' certificates; handed on to Bouncy Castle.
class EnvelopedStream extends ProducedInputStream {
	private static final String DEFAULT_ALGORITHM = "1.2.840.113549.3.7";

	private final Vector recipients;
	private final String algorithm;
	private final int keySize;
	private final boolean useOaep;
	private final String oaepDigest;
	private final String label;
	private final DebugLog debugLog;

	EnvelopedStream(InputStream source, String headers, Vector recipients, int recipientCount, String algorithm, int keySize, boolean useOaep,
			String oaepDigest, String label, String param, int strength, DebugLog debugLog) {
		super(source, headers);
		if (recipientCount == 0) {
			throw new ApiException(10193, "No recipient certificates were given.");
		}
		this.recipients = recipients;
		this.algorithm = algorithm == null || algorithm.length() == 0 ? DEFAULT_ALGORITHM : algorithm;
		this.keySize = keySize;
		this.useOaep = useOaep;
		this.oaepDigest = oaepDigest;
		this.label = label;
		this.debugLog = debugLog;
	}

	private RecipientInfoGenerator recipient(Certificate2 cert) throws Exception {
		if (!useOaep) {
			return new JceKeyTransRecipientInfoGenerator(cert.getCertificate());
		}
		String digest = DigestStream.digestName(oaepDigestId(oaepDigest));
		PSource source = label == null || label.length() == 0 ? PSource.PSpecified.DEFAULT : new PSource.PSpecified(label.getBytes(StandardCharsets.UTF_8));
		AlgorithmIdentifier oaep = new JcaAlgorithmParametersConverter().getAlgorithmIdentifier(PKCSObjectIdentifiers.id_RSAES_OAEP,
				new OAEPParameterSpec(digest, "MGF1", new MGF1ParameterSpec(digest), source));
		return new JceKeyTransRecipientInfoGenerator(cert.getCertificate(), oaep);
	}

	private static int oaepDigestId(String name) {
		String n = name == null ? "" : name.toLowerCase().replace("-", "");
		switch (n) {
		case "sha1": return 1;
		case "sha224": return 3;
		case "sha384": return 5;
		case "sha512": return 6;
		default: return 4;
		}
	}

	private boolean isGcm() {
		return algorithm.equals("2.16.840.1.101.3.4.1.6") || algorithm.equals("2.16.840.1.101.3.4.1.26") || algorithm.equals("2.16.840.1.101.3.4.1.46");
	}

	@Override
	protected byte[] produce(byte[] content) throws Exception {
		ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier(algorithm);
		JceCMSContentEncryptorBuilder encryptor = algorithm.equals("1.2.840.113549.3.2") && keySize > 0
				? new JceCMSContentEncryptorBuilder(oid, keySize) : new JceCMSContentEncryptorBuilder(oid);
		if (debugLog != null && debugLog.isEnabled() && debugLog.getLevel() >= 2) {
			debugLog.write(2, "Encrypting for " + recipients.size() + " recipient(s) with " + algorithm, "INFO");
		}
		if (isGcm()) {
			CMSAuthEnvelopedDataGenerator generator = new CMSAuthEnvelopedDataGenerator();
			for (Object r : recipients) {
				generator.addRecipientInfoGenerator(recipient((Certificate2) r));
			}
			return generator.generate(new CMSProcessableByteArray(content), (OutputAEADEncryptor) encryptor.build()).getEncoded();
		}
		CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
		for (Object r : recipients) {
			generator.addRecipientInfoGenerator(recipient((Certificate2) r));
		}
		return generator.generate(new CMSProcessableByteArray(content), encryptor.build()).getEncoded();
	}
}
