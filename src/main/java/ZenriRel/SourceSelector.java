package ZenriRel;

public interface SourceSelector {
    Source select(ProviderApi provider, ConfigMap config);
}
