/*
 * Adds flag setting, an attribute table and configuration options on top of the metadata
 * connection contract.
 */
package ZenriRel;

import java.util.Hashtable;

public interface AttributedHolder extends MetadataConnection2 {
    void setFlags(int newFlags);

    Hashtable getAttributes();

    ConfigOptions getOptions();
}
