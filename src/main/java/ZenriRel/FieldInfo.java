package ZenriRel;

// A report column found in the report metadata: its id, label, Salesforce type and mapped SQL type.
class FieldInfo {
  public String id;
  public String name;
  public String dataType;
  public String sqlType;

  public String getName() {
    return name;
  }

  public String getType() {
    return dataType;
  }

  public String getDescription() {
    return id;
  }
}
