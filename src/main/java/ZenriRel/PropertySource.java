package ZenriRel;

public interface PropertySource {
    String getProperty(String name);
}
