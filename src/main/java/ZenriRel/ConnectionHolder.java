package ZenriRel;

public interface ConnectionHolder {
    String getProperty(String name);
}
