package ZenriRel;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

// Object identifiers of distinguished-name attributes and their short names.
final class OidTable {
    public static final Map<String, String> table;

    static {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("2.5.4.3", "CN");
        m.put("2.5.4.4", "SN");
        m.put("2.5.4.5", "SERIALNUMBER");
        m.put("2.5.4.6", "C");
        m.put("2.5.4.7", "L");
        m.put("2.5.4.8", "S");
        m.put("2.5.4.9", "STREET");
        m.put("2.5.4.10", "O");
        m.put("2.5.4.11", "OU");
        m.put("2.5.4.12", "T");
        m.put("2.5.4.42", "G");
        m.put("2.5.4.43", "I");
        m.put("2.5.4.46", "DNQUALIFIER");
        m.put("1.2.840.113549.1.9.1", "E");
        m.put("1.2.840.113549.1.9.2", "UNSTRUCTUREDNAME");
        m.put("0.9.2342.19200300.100.1.1", "UID");
        m.put("0.9.2342.19200300.100.1.3", "MAIL");
        m.put("0.9.2342.19200300.100.1.25", "DC");
        table = Collections.unmodifiableMap(m);
    }

    private OidTable() {
    }
}
