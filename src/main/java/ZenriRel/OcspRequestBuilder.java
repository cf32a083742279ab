package ZenriRel;

import java.util.Vector;

/**
 * REQUEST-------------------
 * 
 * TBSRequest ::= SEQUENCE { version [0] EXPLICIT Version DEFAULT v1, requestorName [1] EXPLICIT GeneralName OPTIONAL, requestList
 * SEQUENCE OF Request, requestExtensions [2] EXPLICIT Extensions OPTIONAL }
 * 
 * Request ::= SEQUENCE { reqCert CertID, singleRequestExtensions [0] EXPLICIT Extensions OPTIONAL }
 * 
 * OCSPRequest ::= SEQUENCE { tbsRequest TBSRequest, optionalSignature [0] EXPLICIT Signature OPTIONAL }
 * 
 * Signature ::= SEQUENCE { signatureAlgorithm AlgorithmIdentifier, signature BIT STRING, certs [0] EXPLICIT SEQUENCE OF Certificate
 * OPTIONAL } RESPONSE-------------------
 * 
 * OCSPResponse ::= SEQUENCE { responseStatus OCSPResponseStatus, responseBytes [0] EXPLICIT ResponseBytes OPTIONAL }
 * 
 * ResponseBytes ::= SEQUENCE { responseType OBJECT IDENTIFIER id-pkix-ocsp-basic, response OCTET STRING -- BasicOCSPResponse }
 * 
 * BasicOCSPResponse ::= SEQUENCE { tbsResponseData ResponseData, signatureAlgorithm AlgorithmIdentifier, signature BIT STRING, certs
 * [0] EXPLICIT SEQUENCE OF Certificate OPTIONAL }
 * 
 * ResponseData ::= SEQUENCE { version [0] EXPLICIT Version DEFAULT v1, responderID ResponderID, producedAt GeneralizedTime, responses
 * SEQUENCE OF SingleResponse, responseExtensions [1] EXPLICIT Extensions OPTIONAL }
 * 
 * ResponderID ::= CHOICE { byName [1] Name, byKey [2] KeyHash }
 * 
 * SingleResponse ::= SEQUENCE { certID CertID, certStatus CertStatus, thisUpdate GeneralizedTime, nextUpdate [0] EXPLICIT
 * GeneralizedTime OPTIONAL, singleExtensions [1] EXPLICIT Extensions OPTIONAL }
 * 
 * CertStatus ::= CHOICE { good [0] IMPLICIT NULL, revoked [1] IMPLICIT RevokedInfo, unknown [2] IMPLICIT UnknownInfo }
 * 
 * RevokedInfo ::= SEQUENCE { revocationTime GeneralizedTime, revocationReason [0] EXPLICIT CRLReason OPTIONAL, invalidityDate [1]
 * EXPLICIT GeneralizedTime OPTIONAL }
 */
public class OcspRequestBuilder {

    // Request parameters
    private byte[] nonce = ThreadUtil.EMPTY_BYTES;
    private Vector certs = new Vector();
    private Vector pending = new Vector();
    private Vector<ProtoEntry> extensions = new Vector<ProtoEntry>();
    private String hashAlgorithm = "sha1";
    private String requestorName = "";
    private Certificate2 signer = null;

    // Response parameters
    private String responderName = "";
    private String producedAt = "";
    private Vector<CertStatusInfo> responses = new Vector<CertStatusInfo>();
    private Vector<ProtoEntry> responseExtensions = new Vector<ProtoEntry>();

    public void setHashAlgorithm(String algorithm) {
        this.hashAlgorithm = algorithm;
    }

    public Vector<CertStatusInfo> getResponses() {
        return this.responses;
    }

    private void clearResponse() {
        this.responderName = "";
        this.producedAt = "";
        this.responses = new Vector<CertStatusInfo>();
        this.responseExtensions = new Vector<ProtoEntry>();
    }

    public void setNonce(byte[] nonce) {
        this.nonce = StringUtil2.copyBytes(nonce);
    }

    public void addCert(byte[] certRaw) {
        this.certs.add(certRaw);
    }

    public byte[] encode() {
        XmlWriter buffer;
        Asn1Buffer tbsRequestBuffer = new Asn1Buffer();

        //	TBSRequest ::= SEQUENCE {
        //	    version                   [0]    EXPLICIT Version DEFAULT v1,
        //	    requestorName             [1]    EXPLICIT GeneralName OPTIONAL
        //	    requestList                     SEQUENCE OF Request,
        //	    requestExtensions         [2]    EXPLICIT Extensions OPTIONAL }

        tbsRequestBuffer.beginSequence();

        // requestorName             [1]     EXPLICIT GeneralName OPTIONAL
        if (!StringUtil2.isNullOrEmpty(this.requestorName)) {
            tbsRequestBuffer.beginTag(0x80 | 0x20 | 0x01);
            encodeRequestorName(tbsRequestBuffer, this.requestorName);
            tbsRequestBuffer.endTag();
        }

        // requestList
        tbsRequestBuffer.beginSequence();
        for (int i = 0; i < this.certs.size(); i++) {
            tbsRequestBuffer.beginSequence();
            CertId cid = buildCertId(this.hashAlgorithm, this.nonce, (byte[]) this.certs
                .get(i));
            buffer = new XmlWriter();
            cid.encode(buffer);
            tbsRequestBuffer.write(buffer.toByteArray());
            tbsRequestBuffer.endSequence();
        }
        tbsRequestBuffer.endSequence();

        // requestExtensions         [2]    EXPLICIT Extensions OPTIONAL }
        if (this.extensions.size() > 0) {
            tbsRequestBuffer.beginTag(0x80 | 0x20 | 0x02);
            encodeExtensions(tbsRequestBuffer, this.extensions);
            tbsRequestBuffer.endTag();
        }

        tbsRequestBuffer.endSequence();

        Asn1Buffer optionalSignatureBuffer = new Asn1Buffer();
        optionalSignatureBuffer.beginSequence();
        byte[] tbsRequestValue = tbsRequestBuffer.toByteArray();
        optionalSignatureBuffer.write(tbsRequestValue);
        if (this.signer != null) {
            optionalSignatureBuffer.beginTag(0x80 | 0x20 | 0x00);
            encodeSigner(optionalSignatureBuffer, tbsRequestValue, this.signer);
            optionalSignatureBuffer.endTag();
        }

        // optionalSignature
        optionalSignatureBuffer.endSequence();
        return optionalSignatureBuffer.toByteArray();
    }

    //  GeneralName ::= CHOICE {
    //      otherName                       [0]     AnotherName,
    //      rfc822Name                      [1]     IA5String,
    //      dNSName                         [2]     IA5String,
    //      x400Address                     [3]     ORAddress,
    //      directoryName                   [4]     Name,
    //      ediPartyName                    [5]     EDIPartyName,
    //      uniformResourceIdentifier       [6]     IA5String,
    //      iPAddress                       [7]     OCTET STRING,
    //      registeredID                    [8]     OBJECT IDENTIFIER }
    private static void encodeRequestorName(Asn1Buffer buffer, String name) {
        if (StringUtil2.isNullOrEmpty(name)) {
            return;
        }

        int colonPos = name.indexOf(':');
        if (colonPos < 0) {
            throw new ApiException(202, "Bad format in RequestorName");
        } else {
            String na = name.substring(0, colonPos).toLowerCase();
            String value = name.substring(colonPos + 1);
            int element = 0;

            GeneralNameValue nameBuf = new GeneralNameValue();
            nameBuf.value = value;

            if (na.startsWith("email")) {
                element = 1;
            } else if (na.startsWith("uri")) {
                element = 6;
            } else if (na.startsWith("dns")) {
                element = 2;
            } else if (na.startsWith("rid")) {
                element = 8;
            } else if (na.startsWith("ip")) {
                element = 7;
            } else if (na.startsWith("dirname")) {
                element = 4;
                throw new ApiException(202, na + " not supported.");
            } else if (na.startsWith("othername")) {
                throw new ApiException(202, na + " not supported.");
            } else {
                throw new ApiException(202, na + " not supported.");
            }

            nameBuf.setTag(0x80 | element);
            buffer.write(nameBuf.encode());
        }
    }

    private static void encodeSigner(Asn1Buffer buffer, byte[] tbsRequestValue, Certificate2 cert) {
        try {
            AlgorithmIdentifier algId = new AlgorithmIdentifier();
            algId.algorithm.oid = "1.2.840.113549.1.1.5";
            byte[] signatureValue = Signer.sign(cert, tbsRequestValue, "SHA1", false, true, 1);
            buffer.beginSequence();
            buffer.write(algId.encode());
            buffer.writeTagged(signatureValue, 3);

            // certificate [0] EXPLICIT Certificate OPTIONAL,
            buffer.beginTag(0x80 | 0x20 | 0x00);

            buffer.beginSequence(); // Certificate ::= SEQUENCE
            buffer.write(cert.getEncoded());
            buffer.endSequence();
            buffer.endTag();

            buffer.endSequence();
        } catch (ApiException apiException) {
            throw apiException;
        } catch (Exception ex) {
            throw new ApiException(ex);
        }
    }

    //  Extensions ::=  SEQUENCE OF Extension
    //  Extension ::=  SEQUENCE {
    //      extnID      OBJECT IDENTIFIER,
    //      critical    BOOLEAN DEFAULT FALSE,
    //      extnValue   OCTET STRING
    //                  -- contains a DER encoding of a value
    //                  -- of the type registered for use with
    //                  -- the extnID object identifier value -- }
    private static void encodeExtensions(Asn1Buffer buffer, Vector<ProtoEntry> extensions) {
        if (extensions.size() == 0) {
            return;
        }
        ExtensionList exts = new ExtensionList();
        for (int i = 0; i < extensions.size(); i++) {
            ProtoEntry ext = (ProtoEntry) extensions.get(i);
            String ns = ext.name;
            ExtensionEntry next = new ExtensionEntry();
            next.numberField.oid = ns;
            next.trailerField.bytes = ext.data;
            next.flagField.flag = false;
            exts.add(next);
        }
        buffer.write(exts.encode());
    }

    private static CertId buildCertId(
        String hashAlg, byte[] issuerData, byte[] subjectData) {
        RecordEnvelope issuerCert = new RecordEnvelope(); issuerCert.readFrom(new DerReader(issuerData));
        RecordEnvelope subjectCert = new RecordEnvelope(); subjectCert.readFrom(new DerReader(subjectData));
        TbsCertificateData caCert = issuerCert.header;
        TbsCertificateData cert = subjectCert.header;
        byte[] issuerNameHash = null;
        byte[] issuerKeyHash = null;

        try {
            issuerNameHash = HashUtil.hash(hashAlg, caCert.subject.encoded);
            issuerKeyHash = HashUtil.hash(hashAlg, StringUtil2.copyBytes(caCert.subjectPublicKeyInfo.publicKey, 1,
                caCert.subjectPublicKeyInfo.publicKey.length - 1));
        } catch (ApiException apiException) {
            throw apiException;
        } catch (Exception ex) {
            throw new ApiException(ex);
        }

        CertId cid = new CertId();
        cid.hashAlgorithm.oid = AlgorithmNames.toOid(hashAlg);
        cid.issuerKeyHash = issuerKeyHash;
        cid.issuerNameHash = issuerNameHash;
        cid.serialNumber = cert.serialNumber;
        return cid;
    }

    public void parseResponse(byte[] response) {
        clearResponse();

        //  OCSPResponse ::= SEQUENCE {
        //      responseStatus         OCSPResponseStatus,
        //      responseBytes          [0] EXPLICIT ResponseBytes OPTIONAL }
        OcspResponseMessage _res = new OcspResponseMessage();
        _res.decode(new DerReader(response));

        if (_res.status != 0) {
            throw new ApiException(280, _res.getStatusText());
        }
        if (_res.responseBytes == null) {
            throw new ApiException(280, "ResponseTypes field is missed");
        }

        if (!_res.responseBytes.responseType.equals("1.3.6.1.5.5.7.48.1.1")) {
            // Only basic OCSP responses are supported
            throw new ApiException(280, "Unknown ResponseType: " + _res.responseBytes.responseType);
        }
        verifyResponse(_res.responseBytes.response);

        if (this.responses.size() != this.certs.size()) {
            throw new ApiException(280, "Invalid response");
        }

        // Each response must match the requested cert ID in the same order
        for (int i = 0; i < this.responses.size(); i++) {
            CertStatusInfo resp = (CertStatusInfo) this.responses
                .get(i);
            String ha = AlgorithmNames
                .fromOid(resp.certId.hashAlgorithm.oid);
            CertId cid = buildCertId(ha, this.nonce, (byte[]) this.certs.get(i));
            if (!certIdsMatch(resp.certId, cid)) {
                throw new ApiException(280, "Invalid response");
            }
        }
    } // parseResponse

    //  BasicOCSPResponse ::= SEQUENCE {
    //      tbsResponseData      ResponseData,
    //      signatureAlgorithm   AlgorithmIdentifier,
    //      signature            BIT STRING,
    //      certs                [0] EXPLICIT SEQUENCE OF Certificate OPTIONAL }
    private void verifyResponse(SignedOcspResponse _res) {

        //  ResponseData ::= SEQUENCE {
        //      version              [0] EXPLICIT Version DEFAULT v1,
        //      responderID          ResponderID,
        //      producedAt           GeneralizedTime,
        //      responses            SEQUENCE OF SingleResponse,
        //      responseExtensions   [1] EXPLICIT Extensions OPTIONAL }

        if (_res.responseData.responderName != null) {
            this.responderName = _res.responseData.responderName.toString();
        } else {
            this.responderName = StringUtil2.toHex(_res.responseData.responderKey);
        }

        this.producedAt = _res.responseData.producedAt;

        this.responses = _res.responseData.responses;

        this.responseExtensions = _res.responseData.extensions;

        ProtoEntry reqNonce = findExtension(this.extensions, "1.3.6.1.5.5.7.48.1.2");
        if (reqNonce != null) {
            ProtoEntry respNonce = findExtension(this.responseExtensions,
                "1.3.6.1.5.5.7.48.1.2");
            if (respNonce == null
                || !StringUtil2.bytesEqual(reqNonce.data, respNonce.data)) {
                throw new ApiException(280, "Invalid response Nonce");
            }
        }

        byte[] signerRaw = null;
        for (int i = 0; _res.certificates != null && i < _res.certificates.size(); i++) {
            try {
                RecordEnvelope certToEncV2 = (RecordEnvelope) _res.certificates
                    .get(i);
                // ResponderID ::= CHOICE {
                //    byName               [1] Name,
                //    byKey                [2] KeyHash }

                //    KeyHash ::= OCTET STRING  -- SHA-1 hash of responder's public key
                //  (excluding the tag and length fields) 

                if (this.responderName.length() == 40) {
                    // Responder identified by key hash
                    byte[] key = certToEncV2.header.subjectPublicKeyInfo.publicKey;
                    if (StringUtil2.toHex(HashUtil.hash("SHA1", StringUtil2.copyBytes(key, 1, key.length - 1)))
                        .equals(this.responderName)) {
                        XmlWriter buffer = new XmlWriter();
                        certToEncV2.writeTo(buffer);
                        signerRaw = buffer.toByteArray();
                        break;
                    }
                } else {
                    if (SecurityUtil.namesEqual(_res.certificates.get(i).header.subject.toString(),
                        this.responderName)) {
                        XmlWriter buffer = new XmlWriter();
                        certToEncV2.writeTo(buffer);
                        signerRaw = buffer.toByteArray();
                        break;
                    }
                }
            } catch (Exception ex1) {
            }
        }

        if (signerRaw != null) {
            verifySigner(signerRaw, this.nonce);
        } else {
            signerRaw = this.nonce;
        }

        if (signerRaw == null) {
            throw new ApiException(280,
                "No certificate founded to verify the signature of the response");
        }

        Certificate2 signer = new Certificate2(signerRaw);
        try {
            if (!SecurityUtil.verifySignature(signer, _res.signatureAlgorithm, _res.tbsData,
                _res.signature)) {
                throw new ApiException(280, "Invalid signature");
            }
        } catch (ApiException apiException) {
            throw apiException;
        } catch (Exception ex) {
            throw new ApiException(280, "Invalid signature value");
        }
    } // verifyResponse

    private static void verifySigner(byte[] trustedCert, byte[] signerCert) {
        try {
            Certificate2 trusted = new Certificate2(trustedCert);
            Certificate2 signer = new Certificate2(signerCert);
            // Same subject and key: the response is signed by the issuer itself
            if (SecurityUtil.namesEqual(trusted.getSubject(), signer.getSubject())
                && StringUtil2.bytesEqual(trusted.getCertificate().getPublicKey().getEncoded(),
                    signer.getCertificate().getPublicKey().getEncoded())) {
                return;
            }
            
            // Otherwise a delegated responder needs the OCSP signing usage
            if (!trusted.getExtendedKeyUsages().contains("1.3.6.1.5.5.7.3.9")) {
                throw new ApiException(280,
                        "Untrusted certificate is used to sign the response");
            }
            
            if (!SecurityUtil.namesEqual(trusted.getIssuerName(), signer.getSubject())) {
                throw new ApiException(280,
                        "Untrusted certificate is used to sign the response");
            }
            trusted.getCertificate().verify(signer.getCertificate().getPublicKey());

        } catch (Exception ex) {
            throw new ApiException(280,
                "Failed to verify the signing certificate");
        }
    }

    private ProtoEntry findExtension(Vector<ProtoEntry> exts, String name) {
        for (int i = 0; i < exts.size(); i++) {
            if (exts.get(i).name.equals(name)) {
                return exts.get(i);
            }
        }
        return null;
    }

    private static boolean certIdsMatch(CertId resp, CertId req) {
        return resp.hashAlgorithm.oid.equals(req.hashAlgorithm.oid)
            && StringUtil2.bytesEqual(resp.issuerNameHash, req.issuerNameHash)
            && StringUtil2.bytesEqual(resp.issuerKeyHash, req.issuerKeyHash)
            && StringUtil2.bytesEqual(resp.serialNumber, req.serialNumber);
    }

}
