/*
 * Declares string properties looked up by name, plus access to a ProviderApi settings object.
 */
package ZenriRel;

public interface ValueStore {
    String getProperty(String name);

    void setProperty(String name, String value);

    ProviderApi getSettings();
}
