package ZenriRel;

// One grouping value of a summary or matrix report.
class GroupingInfo {
  public String key;
  public String value;
  public String label;
  public String name;
  public int groupingLevel;
}
