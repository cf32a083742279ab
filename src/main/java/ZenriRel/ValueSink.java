package ZenriRel;

/**
 * The configuration store interface.
 */
public abstract interface ValueSink
{
    /**
     * Stores a string configuration value.
     * 
     * @param category     The category for the configuration.
     * @param subcategory  The subcategory for the configuration.
     * @param key          The key of the configuration.
     * @param value        The value of the configuration.
     */
	public abstract void putText(String category, String subcategory, String key, String value);
	
    /**
     * Stores a byte array configuration value.
     * 
     * @param category     The category for the configuration.
     * @param subcategory  The subcategory for the configuration.
     * @param key          The key of the configuration.
     * @param value        The value of the configuration.
     */
	public abstract void put(String category, String subcategory, String key, byte[] value);
	
    /**
     * Stores a multivalue configuration value.
     * 
     * @param category     The category for the configuration.
     * @param keys         The keys of the values.
     * @param prefix       The prefix of the keys/values.
     * @param values       The values of the configuration.
     */
	public abstract void putArray(String category, String[] keys, String prefix, boolean[] values);
	
    /**
     * Removes a configuration value.
     * 
     * @param category     The category for the configuration.
     * @param key          The key of the configuration.
     */
	public abstract void remove(String category, String key);
}
