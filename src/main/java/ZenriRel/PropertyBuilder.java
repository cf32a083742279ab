package ZenriRel;

import java.util.Enumeration;
import java.util.HashMap;

/**
 * Collects name/value pairs, which build turns into a ConfigMap.
 */
class PropertyBuilder {
   //# MEMBER VARIABLES *******************************************************
   
   // The underlying object used to store data
   private final HashMap<String,Object> properties = new HashMap<>();
   
   //# CONSTRUCTORS ***********************************************************
   
   /**
    * Constructs an instance of {@code PropertyBuilder}.
    */
   protected PropertyBuilder() {
      super();
   }
   
   //# PUBLIC METHODS *********************************************************
   
   /**
    * Adds the specified {@code name} and {@code value} to the object
    * maintained by this builder.
    *
    * @param name  the property name
    * @param value  the property value
    * @return the current builder instance
    */
   public PropertyBuilder with(String name, Object value) throws Exception {
      // Putting the same name again replaces the earlier value.
      properties.put(name, value);
      return this;
   }

   /**
    * Builds and returns a new instance of {@code configuration} with
    * the current data, then allows this builder object to be reused.<br/>
    * The old properties are removed.
    *
    * @return the configuration instance
    */
   public ConfigMap build() throws Exception {
      // The properties come from a HashMap, so keys arrive in no fixed order.
      Enumeration<String> enumeration = Strings.keys(properties);
      ConfigMap result = RsbItemFactory.createDefault();
      while (enumeration.hasMoreElements()) {
         String key = enumeration.nextElement();
         Object value = properties.get(key);
         
         // Strings are copied as they are, other objects through toString. Null values are
         // skipped.
         if (value instanceof String) {
            result.put(key, (String)value);
         } else if (value != null) {
            result.put(key, value.toString());
         }
      }
      
      // Cleared after copying, so the builder can be reused. A repeated build with no new with
      // calls returns only what createDefault provides.
      properties.clear();
      return result;
   }
   
}
