/*
 * Holds the header of a JWE message: the key-management algorithm and content-encryption codes,
 * plus the zip, apu, apv, epk, p2s and p2c parameters, with conversions between codes and names.
 * Setters accept names, raw bytes or prefixed strings. writeParameters turns the set fields into
 * name/value entries for the base class and leaves empty ones out. The static writeEcJwk and
 * readEcJwk turn an EcKey into JSON object text and fill an EcKey from a JSON document. reset
 * returns every field to its empty state, and clone gives the copy its own buffers and key.
 */
package ZenriRel;

import java.util.Vector;

class JweHeader extends JoseHeader {

    /**
     * Key-management code: 0 to 16 as listed in algorithmName, or -1 when parseAlgorithm met an
     * unknown name.
     */
    private int algorithm;
    /**
     * Content-encryption code: 0 to 5 as listed in encryptionName, or -1 for an unknown name.
     */
    private int encryption;
    private TextBuffer zip = new TextBuffer();
    private TextBuffer apu = new TextBuffer();
    private TextBuffer apv = new TextBuffer();
    private EcKey epk = new EcKey();
    private TextBuffer p2s = new TextBuffer();
    private int p2c;
    /**
     * Explicit key size; 0, as set by reset, makes getKeySize fall back to getDefaultKeySize.
     */
    private int keySize;

    public JweHeader()
    {
        // Because reset sets both codes to 0, a new header reports RSA1_5 and A128CBC-HS256 by
        // name, not empty strings.
        reset();
    }

    public int getAlgorithm() { return algorithm; }
    public String getAlgorithmName() { return algorithmName(algorithm); }
    public void setAlgorithm(int v) { this.algorithm = v; }
    /**
     * An unknown name gives -1, which isUnknownAlgorithm reports and getAlgorithmName turns into
     * an empty string.
     */
    public void setAlgorithmName(String name) { algorithm = parseAlgorithm(name); }

    public void setZip(String v) { zip.set(v); }
    public String getZip() { return zip.getText(); }

    /**
     * A string starting with [b64] or [B64] is transformed by decodeB64Value; any other string is
     * stored as given.
     */
    public void setApu(String v) { decodeB64Value(v, apu); }
    public void setApuBytes(byte[] v) { apu.setBytes(v); }
    public byte[] getApuBytes() { return apu.getBytes(); }
    public String getApu() { return apu.getText(); }

    public void setApv(String v) { decodeB64Value(v, apv); }
    public void setApvBytes(byte[] v) { apv.setBytes(v); }
    public byte[] getApvBytes() { return apv.getBytes(); }
    public String getApv() { return apv.getText(); }

    /**
     * Fills the existing epk object in place, so fields absent from json keep their previous
     * values.
     */
    public void setEpkFromJson(JsonDocument json) { readEcJwk(json, epk); }
    /**
     * Copies v into the existing epk object instead of storing the reference v.
     */
    public void setEpk(EcKey v) { epk.copyFrom(v); }
    public void writeEpkJson(TextBuffer sb) { writeEcJwk(epk, sb); }
    /**
     * Returns the live key object, so changes made through it show up in later writeParameters
     * output.
     */
    public EcKey getEpk() { return epk; }

    public void setP2s(byte[] v) { p2s.setBytes(v); }
    public byte[] getP2s() { return p2s.getBytes(); }

    public void setP2c(int v) { p2c = v; }
    public int getP2c() { return p2c; }

    public void setEncryptionName(String name) { setEncryption(parseEncryption(name)); }
    public void setEncryption(int v) { encryption = v; }
    public int getEncryption() { return encryption; }
    public String getEncryptionName() { return encryptionName(encryption); }

    @Override
    public void reset()
    {
        super.reset();
        zip.clear();
        apu.clear();
        apv.clear();
        epk.clear();
        p2s.clear();
        p2c = 0;
        algorithm = 0;
        encryption = 0;
        keySize = 0;
    }

    public int getKeySize()
    {
        // Example: with keySize 0 and encryption 5 the result is 32; with encryption -1 it is 16.
        return (keySize > 0) ? keySize : getDefaultKeySize();
    }

    public int getDefaultKeySize()
    {
        // For the same AES width the CBC-HMAC entries are twice the GCM sizes, e.g. 32 for code 0
        // against 16 for code 3. Codes outside 0 to 5, including -1, fall through to the final 16.
        switch(encryption) {
            case 3:     return 16;  // A128GCM
            case 4:     return 24;  // A192GCM
            case 5:     return 32;  // A256GCM
            case 0:     return 32;  // A128CBC-HS256
            case 1:     return 48;  // A192CBC-HS384
            case 2:     return 64;  // A256CBC-HS512
        }
        return 16;
    }

    public boolean isPbes2()
    {
        int alg = algorithm;
        return alg == 14 ||
               alg == 15 ||
               alg == 16;
    }

    public boolean isDirect() { return algorithm == 6; }

    public boolean isRsa()
    {
        int alg = algorithm;
        return alg == 0 ||
               alg == 1 ||
               alg == 2;
    }

    public boolean isAesKw()
    {
        int alg = algorithm;
        return alg == 3 ||
               alg == 4 ||
               alg == 5;
    }

    public boolean isEcdh()
    {
        int alg = algorithm;
        // Plain ECDH-ES (7) counts here along with its three key-wrap variants.
        return alg == 7 ||
               alg == 8 ||
               alg == 9 ||
               alg == 10;
    }

    public boolean isAesGcmKw()
    {
        int alg = algorithm;
        return alg == 11 ||
               alg == 12 ||
               alg == 13;
    }

    /**
     * True only after parseAlgorithm rejected a name or setAlgorithm(-1) was called.
     */
    public boolean isUnknownAlgorithm() { return algorithm == -1; }

    public boolean isCbcHmac()
    {
        int enc = encryption;
        return enc == 0 ||
               enc == 1 ||
               enc == 2;
    }

    public boolean isGcm()
    {
        int enc = encryption;
        return enc == 3 ||
               enc == 4 ||
               enc == 5;
    }

    public boolean isUnknownEncryption() { return encryption == -1; }

    /** writes JSON parameter values */
    @Override
    protected void writeParameters(Vector values)
    {
        // One scratch buffer is cleared before each reuse, so each value carries only its own
        // text.
        TextBuffer sb = new TextBuffer();
        // alg is always added, as an empty string when the code is unknown.
        addParameter(values, "alg", getAlgorithmName(), 2);
        String ename = getEncryptionName();
        // Codes outside 0 to 5 give an empty name, so enc is left out for them.
        if (!StringUtil2.isEmptyString(ename)) {
            addParameter(values, "enc", ename, 2);
        }
        if (zip.length() > 0) {
            addParameter(values, "zip", zip.getText(), 2);
        }
        // The epk value is JSON object text from writeEcJwk, which throws ClientException when the
        // key's curve code is not 0, 1, 2 or 10.
        if (!epk.isEmpty()) {
            sb.clear();
            writeEpkJson(sb);
            addParameter(values, "epk", sb.getText(), 0);
        }
        if (apu.length() > 0) {
            sb.clear();
            EncodingUtils.writeBase64Bytes(apu.getBytes(), 0, apu.length(), 14, sb);
            addParameter(values, "apu", sb.getText(), 2);
        }
        if (apv.length() > 0) {
            sb.clear();
            EncodingUtils.writeBase64Bytes(apv.getBytes(), 0, apv.length(), 14, sb);
            addParameter(values, "apv", sb.getText(), 2);
        }
        // p2c is written only when positive, so the 0 left by reset leaves it out.
        if (p2c > 0) {
            sb.clear();
            sb.appendLong(p2c);
            addParameter(values, "p2c", sb.getText(), 3);
        }
        if (p2s.length() > 0) {
            sb.clear();
            EncodingUtils.writeBase64Bytes(p2s.getBytes(), 0, p2s.length(), 14, sb);
            addParameter(values, "p2s", sb.getText(), 2);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // The buffers and the key are replaced with new objects, so the clone does not share them
        // with this header.
        JweHeader h = (JweHeader) super.clone();
        h.zip = new TextBuffer();
        h.zip.set(zip.getText());
        h.apu = new TextBuffer();
        h.apu.setBytes(apu.getBytes());
        h.apv = new TextBuffer();
        h.apv.setBytes(apv.getBytes());
        h.p2s = new TextBuffer();
        h.p2s.setBytes(p2s.getBytes());
        h.epk = new EcKey();
        h.epk.copyFrom(epk);
        return h;
    }

    public static void writeEcJwk(EcKey key, TextBuffer json)
    {
        // kty=EC
        int curve = key.getCurve();
        String curveName;
        // Curve codes 0, 1, 2 and 10 are the same ones readEcJwk sets. Any other code throws
        // before anything is appended.
        if (curve == 0) {
            curveName = "P-256";
        } else if (curve == 1) {
            curveName = "P-384";
        } else if(curve == 2) {
            curveName = "P-521";
        } else if (curve == 10) {
            curveName = "secp256k1";
        } else {
            throw new ClientException(101, "Invalid EC curve.");
        }
        JsonDocument w = new JsonDocument(null, new Object());
        w.beginObject();
        w.addValue("kty", "EC", 2);
        w.addValue("crv", curveName, 2);
        TextBuffer b64 = new TextBuffer();

        byte[] val = key.getX();
        EncodingUtils.writeBase64Bytes(val, 0, val.length, 14, b64);
        w.addValue("x", b64.getText(), 2);

        val = key.getY();
        b64.clear();
        EncodingUtils.writeBase64Bytes(val, 0, val.length, 14, b64);
        w.addValue("y", b64.getText(), 2);

        // The private value d is added only when the key is not public-only.
        if (!key.isPublicOnly()) {
            val = key.getPrivateKey();
            b64.clear();
            EncodingUtils.writeBase64Bytes(val, 0, val.length, 14, b64);
            w.addValue("d", b64.getText(), 2);
        }
        w.endObject();

        // Appends rather than replaces, so callers clear json first when they want only this
        // object, as writeParameters does.
        json.append(w.getJson());
    }

    public static void readEcJwk(JsonDocument json, EcKey key)
    {
        TextBuffer jsonData = new TextBuffer();
        // The document's source text is saved so that it can be handed to json.finish after the
        // walk.
        jsonData.set(json.getSource());

        TextBuffer value64 = new TextBuffer();
        TextBuffer path = new TextBuffer();
        TextBuffer key_ = new TextBuffer();
        TextBuffer value_ = new TextBuffer();

        // Children are visited by position: first [1], then ../[2], ../[3] and so on, until
        // hasPath reports no such entry. getCurrentKey and getCurrentValue are read after each
        // successful hasPath.
        int pathindex = 1;
        path.set("[1]");
        boolean more = json.hasPath(path.getText());
        while(more) {

            pathindex++;
            key_.set(json.getCurrentKey());
            value_.set(json.getCurrentValue());
            if (key_.equals("kty")) {
                // A kty other than EC ends the walk, but fields already read before it stay set in
                // key.
                if (!value_.equals("EC")) {
                    // Unsupported jwk key type
                    break;
                }

            } else if (key_.equals("crv")) {
                // An unrecognized crv leaves the key's curve as it was.
                if (value_.equals("P-256")) {
                    key.setCurve(0);

                } else if (value_.equals("P-384")) {
                    key.setCurve(1);

                } else if (value_.equals("P-521")) {
                    key.setCurve(2);

                } else if (value_.equals("secp256k1")) {
                    key.setCurve(10);
                }

            } else if (key_.equals("x")) {
                value64.clear();
                // The x, y and d values pass through writeTransformed before they are stored in
                // key.
                EncodingUtils.writeTransformed(value_.getBytes(), 0, value_.length(), value64);
                key.setX(value64.getBytes(), 0, value64.length());

            } else if (key_.equals("y")) {
                value64.clear();
                EncodingUtils.writeTransformed(value_.getBytes(), 0, value_.length(), value64);
                key.setY(value64.getBytes(), 0, value64.length());

            } else if (key_.equals("d")) {
                value64.clear();
                EncodingUtils.writeTransformed(value_.getBytes(), 0, value_.length(), value64);
                key.setPrivateKey(value64.getBytes(), 0, value64.length());
            }

            path.set("../[");
            path.appendLong(pathindex);
            path.append(']');

            more = json.hasPath(path.getText());

        }
        // finish receives the saved source text whether the loop ended normally or at the kty
        // break.
        json.finish(jsonData.getText());

        //cleanup
        value_.release();
        value64.release();
    }

    //--- Internal methods ----------------------------------------------------

    private static int parseAlgorithm(String name)
    {
        // Names are tried in order, and the first one sb.matches accepts gives the code; if none
        // matches the result is -1.
        TextBuffer sb = new TextBuffer();
        sb.set(name);
        if (sb.matches("RSA1_5")) {
            return 0;
        } else if (sb.matches("RSA-OAEP")) {
            return 1;
        } else if (sb.matches("RSA-OAEP-256")) {
            return 2;
        } else if (sb.matches("A128KW")) {
            return 3;
        } else if (sb.matches("A192KW")) {
            return 4;
        } else if (sb.matches("A256KW")) {
            return 5;
        } else  if (sb.matches("dir")) {
            return 6;
        } else if (sb.matches("ECDH-ES")) {
            return 7;
        } else if (sb.matches("ECDH-ES+A128KW")) {
            return 8;
        } else if (sb.matches("ECDH-ES+A192KW")) {
            return 9;
        } else if (sb.matches("ECDH-ES+A256KW")) {
            return 10;
        } else if (sb.matches("A128GCMKW")) {
            return 11;
        } else if (sb.matches("A192GCMKW")) {
            return 12;
        } else if (sb.matches("A256GCMKW")) {
            return 13;
        } else if (sb.matches("PBES2-HS256+A128KW")) {
            return 14;
        } else if (sb.matches("PBES2-HS384+A192KW")) {
            return 15;
        } else if (sb.matches("PBES2-HS512+A256KW")) {
            return 16;
        } else {
            return -1;
        }
    }

    private static String algorithmName(int alg)
    {
        // Inverse of parseAlgorithm for codes 0 to 16; any other code, including -1, gives an
        // empty string.
        switch(alg) {
            case 0:     return "RSA1_5";
            case 1:     return "RSA-OAEP";
            case 2:     return "RSA-OAEP-256";
            case 3:     return "A128KW";
            case 4:     return "A192KW";
            case 5:     return "A256KW";
            case 6:     return "dir";
            case 7:     return "ECDH-ES";
            case 8:     return "ECDH-ES+A128KW";
            case 9:     return "ECDH-ES+A192KW";
            case 10:    return "ECDH-ES+A256KW";
            case 11:    return "A128GCMKW";
            case 12:    return "A192GCMKW";
            case 13:    return "A256GCMKW";
            case 14:    return "PBES2-HS256+A128KW";
            case 15:    return "PBES2-HS384+A192KW";
            case 16:    return "PBES2-HS512+A256KW";
            default:    return "";
        }
    }

    private static int parseEncryption(String name)
    {
        TextBuffer sb = new TextBuffer();
        sb.set(name);
        // Codes 0 to 2 are the CBC-HMAC names and 3 to 5 the GCM names, matching isCbcHmac and
        // isGcm.
        if (sb.matches("A128CBC-HS256")) {
            return 0;
        } else if (sb.matches("A192CBC-HS384")) {
            return 1;
        } else if (sb.matches("A256CBC-HS512")) {
            return 2;
        } else if (sb.matches("A128GCM")) {
            return 3;
        } else if (sb.matches("A192GCM")) {
            return 4;
        } else if (sb.matches("A256GCM")) {
            return 5;
        } else {
            return -1;
        }
    }

    private static String encryptionName(int enc)
    {
        // Any code outside 0 to 5 gives an empty string, which writeParameters treats as no enc.
        switch(enc) {
            case 0:     return "A128CBC-HS256";
            case 1:     return "A192CBC-HS384";
            case 2:     return "A256CBC-HS512";
            case 3:     return "A128GCM";
            case 4:     return "A192GCM";
            case 5:     return "A256GCM";
            default:    return "";
        }
    }

    private static void decodeB64Value(String v, TextBuffer dst)
    {
        dst.set(v);
        // Only these two spellings of the prefix are recognized. For example, [b64]xyz keeps xyz,
        // the text after the five prefix characters, and writes its transform into dst.
        if (dst.startsWith("[b64]") || dst.startsWith("[B64]")) {
            TextBuffer sb = new TextBuffer();
            sb.set(dst.substringFrom(5));
            dst.clear();
            EncodingUtils.writeTransformed(sb.getBytes(), 0, sb.length(), dst);
        }
    }

}
