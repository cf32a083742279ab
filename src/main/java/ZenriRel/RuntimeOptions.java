package ZenriRel;

import java.util.Vector;

// Settings of a script run shared by the calls it makes; numbered feature switches come from the rsb.features system property.
public class RuntimeOptions {
    public boolean shareRows;
    public Vector inheritedKeys = new Vector();
    public String serialNumber;
    public String appRoot;
    public String appBin;

    public static RuntimeOptions copyOf(RuntimeOptions source) {
        RuntimeOptions copy = new RuntimeOptions();
        if (source != null) {
            copy.shareRows = source.shareRows;
            copy.inheritedKeys = new Vector(source.inheritedKeys);
            copy.serialNumber = source.serialNumber;
            copy.appRoot = source.appRoot;
            copy.appBin = source.appBin;
        }
        return copy;
    }

    public static boolean isEnabled(int feature) {
        String features = System.getProperty("rsb.features");
        if (features == null) {
            return false;
        }
        for (String f : features.split(",")) {
            if (f.trim().equals(Integer.toString(feature))) {
                return true;
            }
        }
        return false;
    }
}
