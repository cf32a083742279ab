package ZenriRel;

// A reference to a provider by scheme ("rsb", "api", "arc", ...) and name.
public interface ProviderRef {
    String getScheme();

    String getName();
}
