package ZenriRel;

import java.util.Vector;

// A leaf grouping of a report with the groupings above it, innermost first.
class ReportGrouping {
  public String key;
  public Vector<GroupingInfo> path;
}
