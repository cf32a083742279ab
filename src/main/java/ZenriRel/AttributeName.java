package ZenriRel;

import java.util.regex.Pattern;

// A parsed item attribute reference: "name", "name#3" (third value), "name#" (value count), "ns:*#" (count of matching attributes).
public class AttributeName {
    public String text;
    public String name;
    public String key;
    public boolean indexed;
    public int index;
    public boolean countOnly;
    public boolean wildcard;

    public static AttributeName parse(String text, boolean ignoreCase) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        AttributeName attr = new AttributeName();
        attr.text = text;
        int hash = s.indexOf('#');
        if (hash >= 0) {
            String suffix = s.substring(hash + 1).trim();
            s = s.substring(0, hash).trim();
            if (suffix.length() == 0) {
                if (s.indexOf('*') >= 0) {
                    attr.countOnly = true;
                } else {
                    attr.indexed = true;
                    attr.index = -1;
                }
            } else {
                try {
                    attr.index = Integer.parseInt(suffix);
                } catch (NumberFormatException e) {
                    return null;
                }
                if (attr.index < 1) {
                    return null;
                }
                attr.indexed = true;
            }
        }
        if (s.length() == 0) {
            return null;
        }
        attr.name = s;
        attr.key = ignoreCase ? s.toLowerCase() : s;
        attr.wildcard = s.indexOf('*') >= 0;
        return attr;
    }

    public boolean matches(String attrKey) {
        if (attrKey == null) {
            return false;
        }
        if (!wildcard) {
            return key.equals(attrKey);
        }
        if (key.indexOf(':') < 0) {
            return glob(key, attrKey);
        }
        return glob(key, attrKey.indexOf(':') < 0 ? ":" + attrKey : attrKey);
    }

    private static boolean glob(String pattern, String s) {
        StringBuilder regex = new StringBuilder();
        String[] parts = pattern.split("\\*", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                regex.append(".*");
            }
            regex.append(Pattern.quote(parts[i]));
        }
        return s.matches(regex.toString());
    }
}
