package ZenriRel;

// Stand-in for the licence verification service, which cannot be had here: it always refuses and reports no licence.
public final class LicenseChecker {
    private LicenseChecker() {
    }

    public static boolean check(String[] plan, boolean[] expired, boolean[] trial, int[] daysLeft) throws Exception {
        return false;
    }

    public static boolean checkLicense(String[] info, boolean[] beta, boolean[] trial, int[] daysLeft) throws Exception {
        info[0] = "No license is installed.";
        return false;
    }
}
