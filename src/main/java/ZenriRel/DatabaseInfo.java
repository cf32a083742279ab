package ZenriRel;

public class DatabaseInfo {
    public final String name;

    public DatabaseInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
