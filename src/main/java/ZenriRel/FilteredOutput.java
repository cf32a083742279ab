/*
 * Passes written byte ranges straight to the wrapped sink, and drops them when the configuration
 * has an entry for this key that is not enabled.
 */
package ZenriRel;

final class FilteredOutput extends ByteRangeWriter
{
    private final String key;
    private final OutputFilterSettings config;
    private final ByteSink output;
    
    public FilteredOutput(String key, OutputFilterSettings config, ByteSink output)
    {
        this.key = key;
        this.config = config;
        this.output = output;
    }
    
    @Override
    public void writeBytes(byte[] data, int offset, int len) throws RuntimeException
    {
        // data passes unless the key is configured and disabled
        if (this.config.get(this.key) == null || this.config.isEnabled(this.key))
        {
            // Dropped ranges are discarded, not buffered for later.
            this.output.write(data, offset, len);
        }
    }
    
}
