package ZenriRel;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Vector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;

// The body of a multipart/signed message: the signed entity as it is, then its detached PKCS #7 signature in base64.
class SmimeSigningStream extends ProducedInputStream {
	private final String boundary;
	private final CMSSignedDataGenerator generator;
	private final Vector certChain;
	private final boolean noHeaders;
	private final int lineLength;
	private String dataContentType = "1.2.840.113549.1.7.1";
	private boolean validateChain;

	SmimeSigningStream(DigestStream source, String boundary, boolean includeCerts, boolean includeSignerCert, boolean includeChain, boolean includeCrl,
			int hashType, Vector certChain, boolean signAttributes, boolean noHeaders, int lineLength) {
		super(source, "");
		this.boundary = boundary;
		this.certChain = certChain;
		this.generator = SignedDataStream.signer(certChain, hashType, signAttributes, includeCerts && includeSignerCert, includeCerts && includeChain);
		this.noHeaders = noHeaders;
		this.lineLength = lineLength > 0 ? lineLength : 76;
	}

	public void setDataContentType(String oid) {
		dataContentType = oid;
	}

	public void setUseBuffering(boolean buffered) {
	}

	public void setCapabilities(String digestOid) {
	}

	public void setValidateChain(boolean validate) {
		validateChain = validate;
	}

	private void checkChain() {
		for (int i = 0; i + 1 < certChain.size(); i++) {
			Certificate2 child = (Certificate2) certChain.get(i);
			Certificate2 issuer = (Certificate2) certChain.get(i + 1);
			if (child == null || issuer == null) {
				continue;
			}
			X509Certificate c = child.getCertificate();
			try {
				c.verify(issuer.getCertificate().getPublicKey());
			} catch (Exception e) {
				throw new ApiException(e, 10192, "The certificate " + c.getSubjectX500Principal().getName() + " is not signed by the next certificate of the chain.");
			}
		}
	}

	@Override
	protected byte[] produce(byte[] content) throws Exception {
		if (validateChain) {
			checkChain();
		}
		byte[] signature = generator.generate(new CMSProcessableByteArray(new ASN1ObjectIdentifier(dataContentType), content), false).getEncoded();
		ByteArrayOutputStream out = new ByteArrayOutputStream(content.length + signature.length * 2);
		out.writeBytes(("--" + boundary + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.writeBytes(content);
		StringBuilder tail = new StringBuilder("\r\n--").append(boundary).append("\r\n");
		if (!noHeaders) {
			tail.append("Content-Type: application/pkcs7-signature; name=\"smime.p7s\"\r\n");
			tail.append("Content-Transfer-Encoding: base64\r\n");
			tail.append("Content-Disposition: attachment; filename=\"smime.p7s\"\r\n");
		}
		tail.append("\r\n");
		tail.append(Base64.getMimeEncoder(lineLength - lineLength % 4, "\r\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(signature));
		tail.append("\r\n--").append(boundary).append("--\r\n");
		out.writeBytes(tail.toString().getBytes(StandardCharsets.ISO_8859_1));
		return out.toByteArray();
	}
}
