package ZenriRel;

/**
 * Source selector that returns the fallback source, when one is set,
 * for eligible providers and the primary source otherwise.
 */
public class ConditionalSourceSelector implements SourceSelector {
    private final Source primarySource;
    private final Source fallbackSource;
    
    /**
     * Creates a new ConditionalSourceSelector with only a primary source.
     * 
     * @param primarySource The source to use for all providers
     */
    protected ConditionalSourceSelector(Source primarySource) {
        this(primarySource, null);
    }
    
    /**
     * Creates a new ConditionalSourceSelector with primary and fallback sources.
     * 
     * @param primarySource The default source to use
     * @param fallbackSource The source to use for eligible providers
     */
    protected ConditionalSourceSelector(Source primarySource, Source fallbackSource) {
        this.primarySource = primarySource;
        this.fallbackSource = fallbackSource;
    }

    /**
     * The fallback is returned only when it is non-null and the provider is eligible. The
     * one-argument constructor stores a null fallback, so that selector always returns the primary
     * source. The config argument is not read.
     */
    @Override
    public Source select(ProviderApi provider, ConfigMap config) {
        // Return fallback source for eligible providers
        if (fallbackSource != null && FieldLabelResolver.isFallbackEligible(provider)) {
            return fallbackSource;
        }
        return primarySource;
    }
}
