package ZenriRel;

// Settings the MySQL-protocol server reports to its clients.
final class DriverUtils {
    public static final String DEFAULT_CHARACTER_SET = "utf8";

    private DriverUtils() {
    }
}
