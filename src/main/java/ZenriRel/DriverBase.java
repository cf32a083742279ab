package ZenriRel;

import java.util.HashMap;

// Base of the support classes of the JDBC drivers a connection can go through: names the driver class and builds its DriverInfo.
public abstract class DriverBase {
    protected final ConnectionHolder connectionHolder;

    protected DriverBase(ConnectionHolder connectionHolder) {
        this.connectionHolder = connectionHolder;
    }

    protected abstract DriverInfo a(String url, String driverClass, HashMap<String, String> properties) throws Exception;

    public abstract String p();
}
