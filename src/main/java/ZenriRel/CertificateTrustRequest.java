/*
 * Builds TrustRequest and TrustResponse XML fragments describing a certificate loaded from a
 * certificate store. buildTrustRequest reloads the certificate on every call, taking its encoded
 * bytes, issuer name and serial number; buildTrustResponse loads it only when the issuer or serial
 * is still empty. Issuer names can be rewritten with long attribute names, and hex serial numbers
 * are turned into decimal text by hexToDecimal. Defaults select all four usage bits, an empty
 * status, store type 0, store name MY and a fresh .p7b content id, and clone copies these settings
 * into a new instance.
 */
package ZenriRel;

import java.math.BigInteger;

public class CertificateTrustRequest extends Message
{
    private TextBuffer issuerName;
    private TextBuffer serialNumber;
    private byte[] certificateBytes;
    private TextBuffer contentId;
    private TextBuffer respondByDate;
    private TextBuffer responseUrl;
    /**
     * Bit set: 1 tlsClient, 2 tlsServer, 4 keyEncipherment, 8 digitalSignature; the default 15
     * selects all four.
     */
    private int certUsageFlags;
    /**
     * 0 writes an empty CertStatus, 1 Accepted and 2 Rejected; any other value writes no status
     * element.
     */
    private int certStatus;
    private TextBuffer rejectionReason;
    /**
     * Store settings are passed as given to Certificate2 whenever the certificate is loaded.
     */
    private int storeType;
    private byte[] storeName;
    private String storeAlias;
    private String storePassword;
    
    public CertificateTrustRequest() {
        this(true);
    }
    
    /**
     * withDefaultContentId gives the content id a fresh id ending in .p7b; without it, the first
     * load assigns a plain new id.
     */
    public CertificateTrustRequest(final boolean withDefaultContentId) {
        this.issuerName = new TextBuffer();
        this.serialNumber = new TextBuffer();
        this.certificateBytes = new byte[0];
        this.contentId = new TextBuffer();
        this.respondByDate = new TextBuffer();
        this.responseUrl = new TextBuffer();
        this.certUsageFlags = 15;
        this.certStatus = 0;
        this.rejectionReason = new TextBuffer();
        this.storeType = 0;
        this.storeName = StringUtil2.toBytes("MY");
        this.storeAlias = "";
        this.storePassword = "";
        if (withDefaultContentId) {
            this.contentId.setValue(Strings.newId() + ".p7b");
        }
    }
    
    public byte[] getCertificate() {
        return this.certificateBytes;
    }
    
    public String getContentId() {
        return this.contentId.getValue();
    }
    
    /**
     * Loads the certificate first, so the issuer, serial and certificate bytes match the store at
     * call time; a load failure throws code 508 before any XML is built.
     */
    public String buildTrustRequest(final boolean formatIssuer) throws ApiException {
        this.loadCertificate(formatIssuer);
        final StringBuffer sb = new StringBuffer();
        sb.append("  <TrustRequest>\r\n");
        sb.append(this.buildCertUsages());
        sb.append("    <RespondByDate>" + this.respondByDate.getValue() + "</RespondByDate>\r\n");
        sb.append("    <ResponseURL>" + this.responseUrl.getValue() + "</ResponseURL>\r\n");
        sb.append("    <EndEntity>\r\n");
        sb.append("      <CertificateIdentifier>\r\n");
        sb.append("        <ds:X509IssuerName>" + this.issuerName.getValue() + "</ds:X509IssuerName>\r\n");
        sb.append("        <ds:X509SerialNumber>" + this.serialNumber.getValue() + "</ds:X509SerialNumber>\r\n");
        sb.append("      </CertificateIdentifier>\r\n");
        sb.append("      <CertificateContentID>\r\n");
        sb.append("        " + this.contentId.getValue() + "\r\n");
        sb.append("      </CertificateContentID>\r\n");
        sb.append("    </EndEntity>\r\n");
        sb.append("  </TrustRequest>\r\n");
        return sb.toString();
    }
    
    /**
     * Loads only a missing issuer or serial, so values already set, e.g. by clone or an earlier
     * buildTrustRequest, are reused and certificateBytes is left untouched.
     */
    public String buildTrustResponse(final boolean formatIssuer) throws ApiException {
        final StringBuffer sb = new StringBuffer();
        this.ensureLoaded(formatIssuer);
        sb.append("  <TrustResponse>\r\n");
        sb.append(this.buildCertStatus());
        sb.append("    <CertificateReference>\r\n");
        sb.append("      <ds:X509IssuerName>" + this.issuerName.getValue() + "</ds:X509IssuerName>\r\n");
        sb.append("      <ds:X509SerialNumber>" + this.serialNumber.getValue() + "</ds:X509SerialNumber>\r\n");
        sb.append("    </CertificateReference>\r\n");
        sb.append("  </TrustResponse>\r\n");
        return sb.toString();
    }
    
    /**
     * Each set bit adds one CertUsage line in fixed order; flags 5 (1 and 4) give tlsClient then
     * keyEncipherment, and 0 gives none.
     */
    private String buildCertUsages() {
        final StringBuffer sb = new StringBuffer();
        if ((this.certUsageFlags & 0x1) == 0x1) {
            sb.append("    <CertUsage>tlsClient</CertUsage>\r\n");
        }
        if ((this.certUsageFlags & 0x2) == 0x2) {
            sb.append("    <CertUsage>tlsServer</CertUsage>\r\n");
        }
        if ((this.certUsageFlags & 0x4) == 0x4) {
            sb.append("    <CertUsage>keyEncipherment</CertUsage>\r\n");
        }
        if ((this.certUsageFlags & 0x8) == 0x8) {
            sb.append("    <CertUsage>digitalSignature</CertUsage>\r\n");
        }
        return sb.toString();
    }
    
    private String buildCertStatus() {
        final StringBuffer sb = new StringBuffer();
        if (this.certStatus == 0) {
            sb.append("    <CertStatus></CertStatus>\r\n");
        }
        if (this.certStatus == 1) {
            sb.append("    <CertStatus>Accepted</CertStatus>\r\n");
        }
        if (this.certStatus == 2) {
            sb.append("    <CertStatus>Rejected</CertStatus>\r\n");
            // A rejection reason is written only with status 2 and only when one has been set.
            if (this.rejectionReason.length() > 0) {
                sb.append("    <ReasonForRejection>" + this.rejectionReason.getValue() + "</ReasonForRejection>\r\n");
            }
        }
        return sb.toString();
    }
    
    /**
     * Any failure opening the store or reading the certificate becomes ApiException 508 carrying
     * the cause's message; the content id fallback runs only after a successful load.
     */
    private void loadCertificate(final boolean formatIssuer) throws ApiException {
        try {
            final Certificate2 certificate = new Certificate2(this.storeType, this.storeName, this.storeAlias, this.storePassword);
            this.certificateBytes = certificate.getEncoded();
            this.issuerName.setValue(formatIssuer ? this.formatIssuerName(certificate.getIssuerName()) : certificate.getIssuerName());
            this.serialNumber.setValue(hexToDecimal(certificate.getSerialNumberHex()));
        }
        catch (Exception ex) {
            throw new ApiException(508, "Failed to initialize certificate information: " + ApiException.getErrorMessage(ex));
        }
        if (this.contentId.length() == 0) {
            this.contentId.setValue(Strings.newId());
        }
    }
    
    private void ensureLoaded(final boolean formatIssuer) throws ApiException {
        try {
            // At most one Certificate2 is opened per call, shared by the issuer and serial steps,
            // and none when both are already set.
            Certificate2 certificate = null;
            if (this.issuerName.length() == 0) {
                certificate = new Certificate2(this.storeType, this.storeName, this.storeAlias, this.storePassword);
                this.issuerName.setValue(formatIssuer ? this.formatIssuerName(certificate.getIssuerName()) : certificate.getIssuerName());
            }
            if (this.serialNumber.length() == 0) {
                if (certificate == null) {
                    certificate = new Certificate2(this.storeType, this.storeName, this.storeAlias, this.storePassword);
                }
                this.serialNumber.setValue(hexToDecimal(certificate.getSerialNumberHex()));
            }
        }
        catch (Exception ex) {
            throw new ApiException(508, "Failed to initialize certificate information: " + ApiException.getErrorMessage(ex));
        }
        if (this.contentId.length() == 0) {
            this.contentId.setValue(Strings.newId());
        }
    }
    
    // Replaces the short attribute names E, S and T with EMAIL, ST and TITLE
    private String formatIssuerName(final String issuer) {
        // Splits on commas, then each part on '='; a part that does not split into exactly two
        // pieces is skipped, though its separating comma is still written. "E=x,CN=y" becomes
        // "EMAIL=x,CN=y".
        final String[] parts = StringUtil2.split(issuer, ",", true, false);
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < parts.length; ++i) {
            if (i > 0) {
                sb.append(",");
            }
            final String[] pair = StringUtil2.split(parts[i], "=", true, false);
            if (pair.length == 2) {
                // Matching ignores case and surrounding spaces, but any other attribute name is
                // copied exactly as written.
                final String upperCase = pair[0].trim().toUpperCase();
                if (upperCase.equals("E")) {
                    sb.append("EMAIL");
                }
                else if (upperCase.equals("S")) {
                    sb.append("ST");
                }
                else if (upperCase.equals("T")) {
                    sb.append("TITLE");
                }
                else {
                    sb.append(pair[0]);
                }
                sb.append("=");
                sb.append(pair[1]);
            }
        }
        return sb.toString();
    }
    
    // Short values are parsed directly; longer ones are read byte by byte as an unsigned big integer
    public static String hexToDecimal(final String hex) throws ApiException {
        // Fewer than 16 digits always fit a signed long, so "FF" returns "255" directly. Longer
        // input is padded to an even length and consumed two digits at a time from the right, so
        // the buffer holds the bytes least significant first.
        String digits = hex;
        try {
            if (digits.length() < 16) {
                return "" + StringUtil2.parseHexLong(digits);
            }
            if (digits.length() % 2 != 0) {
                digits = "0" + digits;
            }
            final MessageBuffer messageBuffer = new MessageBuffer();
            final byte[] single = new byte[1];
            while (digits.length() > 0) {
                final String pairText = digits.substring(digits.length() - 2);
                digits = digits.substring(0, digits.length() - 2);
                single[0] = (byte)StringUtil2.parseHex(pairText);
                messageBuffer.append(single);
            }
            // The bytes are copied back in reverse behind a zero byte so BigInteger reads them
            // big-endian as positive: "8000000000000000" becomes 00 80 00 00 00 00 00 00 00 and
            // yields 9223372036854775808 instead of a negative value.
            final byte[] bytes = new byte[messageBuffer.length() + 1];
            bytes[0] = 0;
            for (int i = 1; i < bytes.length; ++i) {
                bytes[i] = messageBuffer.byteAt(messageBuffer.length() - i);
            }
            return new BigInteger(bytes).toString();
        }
        catch (Exception ex) {
            throw new ApiException(508, "Failed to convert hex string to decimal string (hex=" + digits + ").");
        }
    }
    
    /**
     * Builds a fresh instance, whose default content id is then overwritten, and copies the
     * settings; certificateBytes stays empty in the clone until its own buildTrustRequest loads
     * it.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        try {
            final CertificateTrustRequest certificateTrustRequest = new CertificateTrustRequest();
            certificateTrustRequest.issuerName.setValue(this.issuerName.getValue());
            certificateTrustRequest.serialNumber.setValue(this.serialNumber.getValue());
            certificateTrustRequest.contentId.setValue(this.contentId.getValue());
            certificateTrustRequest.respondByDate.setValue(this.respondByDate.getValue());
            certificateTrustRequest.responseUrl.setValue(this.responseUrl.getValue());
            certificateTrustRequest.rejectionReason.setValue(this.rejectionReason.getValue());
            certificateTrustRequest.certUsageFlags = this.certUsageFlags;
            certificateTrustRequest.certStatus = this.certStatus;
            certificateTrustRequest.storeType = this.storeType;
            certificateTrustRequest.storeName = StringUtil2.copyBytes(this.storeName);
            certificateTrustRequest.storeAlias = this.storeAlias;
            certificateTrustRequest.storePassword = this.storePassword;
            return certificateTrustRequest;
        }
        catch (Exception ex) {
            return super.clone();
        }
    }
}
