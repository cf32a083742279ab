package ZenriRel;

// OCSPResponse ::= SEQUENCE { responseStatus OCSPResponseStatus, responseBytes [0] EXPLICIT ResponseBytes OPTIONAL }
class OcspResponseMessage {
    private static final String[] STATUS_TEXTS = { "Successful", "Malformed request", "Internal error", "Try later", "", "Signature required", "Unauthorized" };

    public int status = 0;
    public ResponseBytes responseBytes = null;

    static class ResponseBytes {
        public String responseType = "";
        public SignedOcspResponse response = null;
    }

    public void decode(DerReader reader) {
        reader.beginSequence();
        status = new java.math.BigInteger(reader.readBytes()).intValue();
        if (reader.hasMore()) {
            responseBytes = new ResponseBytes();
            reader.beginTagged(0xA0);
            reader.beginSequence();
            responseBytes.responseType = reader.readOid();
            byte[] octets = reader.readOctetString();
            if (responseBytes.responseType.equals("1.3.6.1.5.5.7.48.1.1")) {
                responseBytes.response = new SignedOcspResponse();
                responseBytes.response.decode(new DerReader(octets));
            }
            reader.endSequence();
            reader.endTagged();
        }
        reader.endSequence();
    }

    public String getStatusText() {
        String text = status >= 0 && status < STATUS_TEXTS.length ? STATUS_TEXTS[status] : "";
        return "OCSP response status " + status + (text.isEmpty() ? "" : ": " + text);
    }
}
