package ZenriRel;

import java.util.Hashtable;
import java.util.List;

/**
 * Source of named string properties, looked up by key with or without a default value.
 */
public interface ResourceSource {

  public Hashtable<String,String> loadProperties() throws Exception;

  /**
   * Fetches a list of strings. This is different from {@link #loadProperties()}
   * since it returns a list of keys, rather than a hashtable.
   *
   * @return The list of keys
   * @throws Exception If the names cannot be fetched.
   */
  public List<String> listNames() throws Exception;

  public String getName();

  /**
   * Returns the value of the property matching the given key.
   */
  public String fetch(String key, boolean suppressWarnings) throws Exception;

  public boolean contains(String key);

  public String lookup(String key, String defaultValue);

  public void reset();
}
