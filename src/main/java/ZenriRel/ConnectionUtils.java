package ZenriRel;

import java.sql.SQLException;

public final class ConnectionUtils {
    private ConnectionUtils() {
    }

    public static SQLException sqlException(String message) {
        return new SQLException(message, "HY000");
    }
}
