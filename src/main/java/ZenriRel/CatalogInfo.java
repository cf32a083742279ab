package ZenriRel;

public class CatalogInfo {
    public final String name;

    private int statusCode;

    public CatalogInfo(String name) {
        this.name = name;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
