package ZenriRel;

public final class DriverConstants {
    public static final String PREFIX = "zenrirel";

    private DriverConstants() {
    }
}
