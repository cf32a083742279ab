package ZenriRel;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

// A certificate backed by the JDK's X509Certificate, loaded from encoded bytes, PEM text, a file or a key store.
class Certificate2 {
    private final X509Certificate certificate;
    private PrivateKey privateKey;

    public Certificate2(byte[] encoded) {
        if (encoded == null || encoded.length == 0) {
            throw new ApiException(280, "No certificate data was given.");
        }
        certificate = parse(encoded);
    }

    public Certificate2(String text) {
        this(textOrFile(text));
    }

    public Certificate2(int storeType, String store, String alias, String password) {
        this(storeType, store == null ? null : isBlobType(storeType) ? store.getBytes(StandardCharsets.ISO_8859_1) : readFile(store), alias, password);
    }

    public Certificate2(int storeType, byte[] store, String alias, String password) {
        if (store == null || store.length == 0) {
            throw new ApiException(280, "No certificate store was given.");
        }
        switch (storeType) {
            case 2: case 3:
                certificate = fromKeyStore("PKCS12", store, alias, password);
                break;
            case 4: case 5:
                certificate = fromKeyStore("JKS", store, alias, password);
                break;
            case 99:
                certificate = fromAnyStore(store, alias, password);
                break;
            default:
                certificate = select(parseAll(store), alias);
        }
        if (storeType >= 2 && storeType <= 5 || storeType == 99) {
            privateKey = findKey(store, password, certificate);
        }
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    private static PrivateKey findKey(byte[] store, String password, X509Certificate certificate) {
        char[] secret = password == null ? new char[0] : password.toCharArray();
        for (String type : new String[] { "PKCS12", "JKS" }) {
            try {
                KeyStore ks = KeyStore.getInstance(type);
                ks.load(new ByteArrayInputStream(store), secret);
                for (Enumeration<String> e = ks.aliases(); e.hasMoreElements();) {
                    String alias = e.nextElement();
                    if (ks.isKeyEntry(alias) && certificate.equals(ks.getCertificate(alias))) {
                        return (PrivateKey) ks.getKey(alias, secret);
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    public byte[] getEncoded() {
        try {
            return certificate.getEncoded();
        } catch (java.security.cert.CertificateEncodingException ex) {
            throw new ApiException(280, "Cannot encode the certificate: " + ex.getMessage());
        }
    }

    public String getSubject() {
        return certificate.getSubjectX500Principal().getName();
    }

    public String getIssuerName() {
        return certificate.getIssuerX500Principal().getName();
    }

    public String getSerialNumberHex() {
        return certificate.getSerialNumber().toString(16).toUpperCase();
    }

    public List<String> getExtendedKeyUsages() {
        try {
            List<String> usages = certificate.getExtendedKeyUsage();
            return usages == null ? Collections.emptyList() : usages;
        } catch (java.security.cert.CertificateParsingException ex) {
            throw new ApiException(280, "Invalid extended key usage: " + ex.getMessage());
        }
    }

    private static boolean isBlobType(int storeType) {
        return storeType % 2 == 1 || storeType == 99;
    }

    private static byte[] textOrFile(String text) {
        if (text == null || text.isEmpty()) {
            throw new ApiException(280, "No certificate was given.");
        }
        return text.contains("-----BEGIN") ? text.getBytes(StandardCharsets.ISO_8859_1) : readFile(text);
    }

    private static byte[] readFile(String path) {
        try {
            return SecurityUtil.loadBytes(path);
        } catch (java.io.IOException ex) {
            throw new ApiException(280, "Cannot read the certificate store: " + ex.getMessage());
        }
    }

    private static X509Certificate parse(byte[] data) {
        List<X509Certificate> all = parseAll(data);
        if (all.isEmpty()) {
            throw new ApiException(280, "No certificate was found in the data.");
        }
        return all.get(0);
    }

    private static List<X509Certificate> parseAll(byte[] data) {
        try {
            List<X509Certificate> out = new ArrayList<>();
            for (Certificate c : CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(data))) {
                out.add((X509Certificate) c);
            }
            return out;
        } catch (Exception ex) {
            throw new ApiException(280, "Invalid certificate: " + ApiException.getErrorMessage(ex));
        }
    }

    private static X509Certificate select(List<X509Certificate> candidates, String subject) {
        for (X509Certificate c : candidates) {
            if (matches(c, subject)) {
                return c;
            }
        }
        throw new ApiException(280, "No certificate matches the subject " + subject + ".");
    }

    private static boolean matches(X509Certificate c, String subject) {
        if (subject == null || subject.isEmpty() || subject.equals("*")) {
            return true;
        }
        String name = c.getSubjectX500Principal().getName();
        return SecurityUtil.namesEqual(name, subject) || name.toLowerCase().contains(subject.toLowerCase());
    }

    private static X509Certificate fromAnyStore(byte[] store, String alias, String password) {
        try {
            return select(parseAll(store), alias);
        } catch (ApiException ex) {
            try {
                return fromKeyStore("PKCS12", store, alias, password);
            } catch (ApiException ex2) {
                return fromKeyStore("JKS", store, alias, password);
            }
        }
    }

    private static X509Certificate fromKeyStore(String type, byte[] store, String alias, String password) {
        try {
            KeyStore ks = KeyStore.getInstance(type);
            ks.load(new ByteArrayInputStream(store), password == null ? new char[0] : password.toCharArray());
            if (alias != null && ks.containsAlias(alias) && ks.getCertificate(alias) instanceof X509Certificate) {
                return (X509Certificate) ks.getCertificate(alias);
            }
            for (Enumeration<String> e = ks.aliases(); e.hasMoreElements();) {
                Certificate c = ks.getCertificate(e.nextElement());
                if (c instanceof X509Certificate && matches((X509Certificate) c, alias)) {
                    return (X509Certificate) c;
                }
            }
        } catch (Exception ex) {
            throw new ApiException(280, "Cannot open the certificate store: " + ApiException.getErrorMessage(ex));
        }
        throw new ApiException(280, "No certificate matches the subject " + alias + ".");
    }
}
