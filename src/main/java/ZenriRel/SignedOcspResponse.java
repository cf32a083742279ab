package ZenriRel;

import java.util.Vector;

// BasicOCSPResponse ::= SEQUENCE { tbsResponseData ResponseData, signatureAlgorithm AlgorithmIdentifier, signature BIT STRING, certs [0] EXPLICIT SEQUENCE OF Certificate OPTIONAL }
class SignedOcspResponse {
    public BasicOcspResponse responseData = new BasicOcspResponse();
    public byte[] tbsData = ThreadUtil.EMPTY_BYTES;
    public AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier();
    public byte[] signature = ThreadUtil.EMPTY_BYTES;
    public Vector<RecordEnvelope> certificates = null;

    public void decode(DerReader reader) {
        reader.beginSequence();
        tbsData = reader.readEncoded();
        responseData.parse(new DerReader(tbsData));
        signatureAlgorithm.decode(reader);
        byte[] bits = reader.readBytes();
        signature = StringUtil2.copyBytes(bits, 1, bits.length - 1);
        if (reader.hasMore() && reader.peekTag() == 0xA0) {
            certificates = new Vector<RecordEnvelope>();
            reader.beginTagged(0xA0);
            reader.beginSequence();
            while (reader.hasMore()) {
                RecordEnvelope cert = new RecordEnvelope();
                cert.readFrom(reader);
                certificates.add(cert);
            }
            reader.endSequence();
            reader.endTagged();
        }
        reader.endSequence();
    }
}
