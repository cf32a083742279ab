package ZenriRel;

// A native report filter: where its value sits in the report JSON, and its API values with their labels.
class FilterInfo extends FieldInfo {
  public String valuePath;
  public String values;
  public String labels;
}
