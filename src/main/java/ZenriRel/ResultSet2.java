package ZenriRel;

import java.util.List;

// One page of a query's result: its rows (the last one may carry the next page's token as "rows@next") and its columns.
public interface ResultSet2 {
  List<ConfigMap> getRows() throws Exception;

  DescribeResult getDescribe() throws Exception;
}
