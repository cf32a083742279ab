package ZenriRel;

// Base of the MySQL-compatible targets: names quoted with backticks, no schemas, upserts instead of MERGE.
public abstract class SqlDialectBase extends DriverInfo {
    @Override
    public String getEscapeFormat() {
        return "`%s`";
    }

    @Override
    public boolean supportsSchemas() {
        return false;
    }

    @Override
    public boolean supportsMerge() {
        return true;
    }
}
