package ZenriRel;

public interface SchemeRegistry {
    void addScheme(String scheme);
}
