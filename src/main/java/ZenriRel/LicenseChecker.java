package ZenriRel;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Properties;

// Reads the installed license (plan, trial/beta flags, expiry date) from a properties file: system property "zenrirel.license" or ~/.zenrirel/license.properties.
public final class LicenseChecker {
    private LicenseChecker() {
    }

    public static boolean check(String[] plan, boolean[] expired, boolean[] trial, int[] daysLeft) throws Exception {
        Properties license = load();
        if (license == null) {
            return false;
        }
        plan[0] = license.getProperty("plan", "STANDARD").trim();
        trial[0] = Boolean.parseBoolean(license.getProperty("trial", "false").trim());
        int left = daysLeft(license.getProperty("expires"));
        daysLeft[0] = left;
        expired[0] = left == 0;
        return !expired[0];
    }

    public static boolean checkLicense(String[] info, boolean[] beta, boolean[] trial, int[] daysLeft) throws Exception {
        Properties license = load();
        if (license == null) {
            return false;
        }
        beta[0] = Boolean.parseBoolean(license.getProperty("beta", "false").trim());
        String[] plan = new String[] { "" };
        boolean[] expired = new boolean[1];
        boolean active = check(plan, expired, trial, daysLeft);
        info[0] = license.getProperty("licensee", plan[0]).trim();
        return active;
    }

    static int daysLeft(String expires) {
        if (expires == null || expires.trim().isEmpty()) {
            return -1;
        }
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(expires.trim()));
        return days < 0 ? 0 : (int) Math.min(days, Integer.MAX_VALUE);
    }

    private static Properties load() throws Exception {
        String path = System.getProperty("zenrirel.license");
        File file = path != null ? new File(path)
                : new File(new File(System.getProperty("user.home"), ".zenrirel"), "license.properties");
        if (!file.isFile()) {
            return null;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        return properties;
    }
}
