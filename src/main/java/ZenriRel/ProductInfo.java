package ZenriRel;

import java.io.InputStream;
import java.util.Properties;

// The driver's product details: fixed names, plus properties read from /ZenriRel/product.properties when present.
public final class ProductInfo {
    public static final String productId = "salesforce";
    public static final String driverName = "ZenriRel Salesforce JDBC Driver";
    public static final String companyName = "ZenriRel";
    public static final String website = "https://github.com/zenrirel";
    public static final String copyright = "Copyright (c) ZenriRel";
    public static final String urlPrefix = "jdbc:salesforce:";
    public static final String licenseFileName = "license.properties";
    public static final boolean advancedOnly = false;

    private static final Properties PROPERTIES = load();

    private ProductInfo() {
    }

    public static String getProperty(String name) {
        String value = PROPERTIES.getProperty(name);
        if (value != null) {
            return value;
        }
        switch (name) {
            case "Product":
                return driverName;
            case "Version": {
                String version = ProductInfo.class.getPackage() == null ? null
                        : ProductInfo.class.getPackage().getImplementationVersion();
                return version == null ? "" : version;
            }
            case "Location":
                try {
                    return new java.io.File(ProductInfo.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                            .getParent();
                } catch (Exception e) {
                    return "";
                }
            case "Environment":
                return "Java " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")";
            default:
                return null;
        }
    }

    public static String getAttribute(String name) {
        String value = System.getProperty("zenrirel." + name);
        return value != null ? value : PROPERTIES.getProperty(name);
    }

    private static Properties load() {
        Properties properties = new Properties();
        try (InputStream in = ProductInfo.class.getResourceAsStream("/ZenriRel/product.properties")) {
            if (in != null) {
                properties.load(in);
            }
        } catch (Exception e) {
            properties.clear();
        }
        return properties;
    }
}
