package ZenriRel;

import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

// CMS SignedData (smime-type=signed-data) that carries the signed entity inside it; the signing is handed on to Bouncy Castle.
class SignedDataStream extends ProducedInputStream {
	private final CMSSignedDataGenerator generator;
	private final String dataOid;

	SignedDataStream(DigestStream source, boolean includeSignerCert, boolean includeChain, boolean includeCrl, int hashType, Vector certChain,
			boolean signAttributes, boolean noHeaders, int lineLength, String dataOid, boolean keepOriginal, DebugLog debugLog) {
		super(source, "");
		this.generator = signer(certChain, hashType, signAttributes, includeSignerCert, includeChain);
		this.dataOid = dataOid;
	}

	@Override
	protected byte[] produce(byte[] content) throws Exception {
		return generator.generate(new CMSProcessableByteArray(new ASN1ObjectIdentifier(dataOid), content), true).getEncoded();
	}

	static CMSSignedDataGenerator signer(Vector certChain, int hashType, boolean signAttributes, boolean includeSignerCert, boolean includeChain) {
		Certificate2 signer = certChain.isEmpty() ? null : (Certificate2) certChain.get(0);
		if (signer == null || signer.getPrivateKey() == null) {
			throw new ApiException(10191, "A signer certificate with a private key is required.");
		}
		try {
			PrivateKey key = signer.getPrivateKey();
			String keyType = key.getAlgorithm().equals("EC") ? "ECDSA" : key.getAlgorithm();
			String signature = DigestStream.digestName(hashType).replace("-", "") + "with" + keyType;
			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
			generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
					.setDirectSignature(!signAttributes)
					.build(new JcaContentSignerBuilder(signature).build(key), signer.getCertificate()));
			List<X509Certificate> certs = new ArrayList<X509Certificate>();
			for (int i = 0; i < certChain.size(); i++) {
				Certificate2 c = (Certificate2) certChain.get(i);
				if (c != null && (i == 0 ? includeSignerCert : includeChain)) {
					certs.add(c.getCertificate());
				}
			}
			generator.addCertificates(new JcaCertStore(certs));
			return generator;
		} catch (ApiException e) {
			throw e;
		} catch (Exception e) {
			throw new ApiException(e, 10191, "Cannot set up the signer: " + ApiException.getErrorMessage(e));
		}
	}
}
