package ZenriRel;

import java.util.HashMap;

// The described shape of one Salesforce object: its columns and its relationships, keyed by normalized name.
class ObjectDescription {
  public final String name;
  public final HashMap<String, ParameterBinding> columns = new HashMap<>();
  public final HashMap<String, Relationship> relationships = new HashMap<>();

  public ObjectDescription(String name) {
    this.name = name;
  }
}
