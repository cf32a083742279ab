/*
 * Callback contract extending Listener that binds values by name, qualified name or column index,
 * defines typed and fully described columns, and handles scaled numbers, boolean flags, and
 * unbinding by qualified name or index.
 */
package ZenriRel;

public interface SoapResultListener extends Listener {
   void bindIndexed(String name, int index, String value);

   void bind(String name, String value);

   void bindQualified(String namespace, String name, String value);

   void unbindQualified(String namespace, String name, String value);

   void bindTyped(String name, String type, String value, String format, String label, long length);

   void bindDescribed(String name, long size, String type, String label, String description, String format, String defaultValue, String owner, String path);

   void bindIndex(int index, String value);

   void bindIndexOnly(int index);

   void bindScaled(int index, long value, int scale, String unit);

   void unbindIndex(int index);

   void bindFlags(String name, boolean[] flags);
}
