/*
 * Reads a report-metadata JSON document through one cursor-based parser and turns it into grouping
 * records, aggregate labels and native filter values. load() parses the input, fixes the report
 * format and sorts grouping columns into down and across tables keyed by grouping level, then
 * collects filter values from the source's fields, so setSource() must come first. Helpers that
 * read a side path save and restore the cursor, so loops over the current node's children stay
 * valid.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

    class ReportMetadataParser {
      /**
       * The three connection options default to false and feed mapType when grouping column types
       * are mapped; lenient mode is set before any input is parsed.
       */
      public ReportMetadataParser(BindOptions connection) {
        this.parser = new SalesforceRequestHandler();
        this.parser.setLenient(true);
        this.binaryReportType = connection.getBoolean("ReportBinaryType", false);
        this.currencyFieldsAsDouble = connection.getBoolean("CurrencyFieldsAsDouble", false);
        this.dbampBooleansAsStrings = connection.getBoolean("DBAmpBooleansAsStrings", false);
      }
      
      private final SalesforceRequestHandler parser;
      /**
       * Starts as UNKNOWN, so the first getReportType() call reads the format from the document;
       * load() stores the result.
       */
      private ReportFormat reportType = ReportFormat.UNKNOWN;
      /**
       * A later column with the same grouping level replaces an earlier one.
       */
      private final Hashtable<Integer, GroupingColumn> groupingsDown = new Hashtable<>();
      private final Hashtable<Integer, GroupingColumn> groupingsAcross = new Hashtable<>();
      private final HashMap filterValues = new HashMap();
      private final boolean binaryReportType;
      private final boolean currencyFieldsAsDouble;
      private final boolean dbampBooleansAsStrings;
      private DescribeResult source;
      
      public void setSource(DescribeResult source) {
        this.source = source;
      }
      
      /**
       * Order matters: parseGroupingColumns() branches on reportType, so the format is read before
       * the columns.
       */
      public void load(String data) throws ApiException3 {
        this.parser.processInput(data);
        this.reportType = getReportType();
        parseGroupingColumns();
        parseFilters();
      }
      
      public ArrayList<String> getAggregates() {
        ArrayList<String> results = new ArrayList<>();
        // Labels are keyed by aggregate column name. Each entry under aggregates is looked up by
        // its normalized value, so a name without a label adds null to the list; with no labels at
        // all the result is empty.
        HashMap<String, String> labels = parseAggregateLabels();
        if (labels.size() == 0)
          return results; 
        this.parser.moveTo("/json/reportMetadata/aggregates");
        for (int i = 0; i < this.parser.getChildCount(); i++)
          results.add(labels.get(StringUtils.normalize(this.parser.getChildValue(i), true))); 
        return results;
      }
      
      /**
       * Builds a new table on each call, keyed by each leaf grouping's key; Hashtable rejects null
       * keys, so every leaf needs one.
       */
      public Hashtable<String, ReportGrouping> getGroupingsDown() throws ApiException3 {
        Hashtable<String, ReportGrouping> results = new Hashtable<>();
        parseGroupings(this.groupingsDown, results, "/json/groupingsDown/groupings/", null, 0);
        return results;
      }
      
      public Hashtable<String, ReportGrouping> getGroupingsAcross() throws ApiException3 {
        Hashtable<String, ReportGrouping> results = new Hashtable<>();
        parseGroupings(this.groupingsAcross, results, "/json/groupingsAcross/groupings/", null, 0);
        return results;
      }
      
      public ReportFormat getReportType() {
        if (this.reportType != ReportFormat.UNKNOWN)
          return this.reportType; 
        this.parser.moveTo("/json/reportMetadata/reportFormat/");
        return NativeFilterUtil.parseFormat(StringUtils.normalize(this.parser.getText(), true));
      }
      
      public HashMap getFilterValues() {
        return this.filterValues;
      }
      
      public void close() throws ApiException3 {
        this.parser.close();
      }
      
      private void parseGroupings(Hashtable<Integer, GroupingColumn> downColumns, Hashtable<String, ReportGrouping> records, String path, GroupingNode parent, int depth) throws ApiException3 {
        // With no grouping columns for this axis, the tree is not read at all.
        if (downColumns.size() == 0)
          return; 
        this.parser.moveTo(path);
        // The cursor must land on a node named groupings; otherwise the metadata is rejected.
        if (!this.parser.getElementName().equals("groupings"))
          throw ErrorFactory3.dataSourceException("Parsing of 'groupings' tree expected."); 
        // Each pattern takes the index string from indexToString(i) in place of {0}; children are
        // counted from 1.
        String valueFormat = path + "[{0}]/key";
        String valueFormat2 = path + "[{0}]/value";
        String labelFormat = path + "[{0}]/label";
        String subValueFormat = path + "[{0}]/groupings/";
        for (int i = 1; i <= this.parser.getChildCount(); i++) {
          String index = StringUtils.indexToString(i);
          GroupingNode node = new GroupingNode(new GroupingInfo());
          node.setDepth(depth);
          node.setParent(parent);
          node.setValue(readValue(StringUtils.formatPattern(valueFormat2, index)));
          node.setKey(readValue(StringUtils.formatPattern(valueFormat, index)));
          node.setLabel(readValue(StringUtils.formatPattern(labelFormat, index)));
          // Looks up the column whose grouping level equals the current depth, so a nested child
          // at depth 1 uses the level-1 column.
          node.setName(((GroupingColumn)downColumns.get(Integer.valueOf(depth))).label);
          node.setGroupingLevel(SoapTypes.parseLevel(((GroupingColumn)downColumns.get(Integer.valueOf(depth))).dataType));
          // A node with a non-empty groupings subtree is an inner node: it recurses one level
          // deeper and produces no record of its own.
          if (hasGroupings(StringUtils.formatPattern(subValueFormat, index))) {
            parseGroupings(downColumns, records, StringUtils.formatPattern(subValueFormat, index), node, depth + 1);
            // The recursion moved the cursor into the subtree; moving back to path keeps
            // getChildCount() and the next index on this level.
            this.parser.moveTo(path);
            continue;
          } 
          // Only leaves become records; e.g. a leaf under Region and then Country gets the path
          // [leaf, Country, Region].
          ReportGrouping grouping = buildRecord(node);
          records.put(grouping.key, grouping);
        } 
      }
      
      /**
       * The path starts with the node's own info and then adds each ancestor up to the root,
       * deepest first; the entries are the nodes' own info objects.
       */
      private ReportGrouping buildRecord(GroupingNode node) {
        ReportGrouping record = new ReportGrouping();
        record.key = node.getInfo().key;
        record.path = new Vector<>();
        record.path.add(node.getInfo());
        for (GroupingNode parent = node.getParent(); parent != null; parent = parent.getParent())
          record.path.add(parent.getInfo()); 
        return record;
      }
      
      /**
       * True only when the path exists and has at least one child; the cursor is put back where it
       * was.
       */
      private boolean hasGroupings(String path) {
        if (this.parser.hasPath(path)) {
          String savePath = this.parser.getPath();
          this.parser.moveTo(path);
          boolean result = (this.parser.getChildCount() > 0);
          this.parser.moveTo(savePath);
          return result;
        } 
        return false;
      }
      
      private void parseGroupingColumns() throws ApiException3 {
        // Summary reports put every grouping column on the down axis. Other formats collect
        // columns by API name and let the metadata's groupingsDown and groupingsAcross lists
        // assign each column's axis.
        boolean isSummary = (this.reportType == ReportFormat.SUMMARY);
        Hashtable<String, GroupingColumn> groupingInfo = null;
        if (!isSummary)
          groupingInfo = new Hashtable<>(); 
        this.parser.moveTo("/json/reportExtendedMetadata/groupingColumnInfo/");
        String fieldNameFormat2 = "/json/reportExtendedMetadata/groupingColumnInfo/{0}/label";
        String fieldDataTypeFormat = "/json/reportExtendedMetadata/groupingColumnInfo/{0}/dataType";
        String groupingLevelFormat = "/json/reportExtendedMetadata/groupingColumnInfo/{0}/groupingLevel";
        // Children here are named, not indexed, so the loop is 0-based and each child's name fills
        // the {0} of the field patterns.
        for (int i = 0; i < this.parser.getChildCount(); i++) {
          GroupingColumn column = new GroupingColumn();
          column.apiName = this.parser.getChildName(i);
          column.label = readValue(StringUtils.formatPattern(fieldNameFormat2, column.apiName));
          column.dataType = NativeFilterUtil.mapType(readValue(StringUtils.formatPattern(fieldDataTypeFormat, column.apiName)), this.currencyFieldsAsDouble, this.dbampBooleansAsStrings, this.binaryReportType);
          column.groupingLevel = StringUtils.parseInt(readValue(StringUtils.formatPattern(groupingLevelFormat, column.apiName)));
          if (isSummary) {
            column.section = "Rows";
            this.groupingsDown.put(Integer.valueOf(column.groupingLevel), column);
            continue;
          } 
          groupingInfo.put(column.apiName, column);
        } 
        if (!isSummary) {
          applyDownGroupings(groupingInfo);
          applyAcrossGroupings(groupingInfo);
        } 
      }
      
      private void applyAcrossGroupings(Hashtable<String, GroupingColumn> groupingInfo) throws ApiException3 {
        this.parser.moveTo("/json/reportMetadata/groupingsAcross/");
        String subTreeFormat = "/json/reportMetadata/groupingsAcross/[{0}]/name";
        for (int i = 1; i <= this.parser.getChildCount(); i++) {
          String groupingName = readValue(StringUtils.formatPattern(subTreeFormat, StringUtils.indexToString(i)));
          // A name listed under groupingsAcross with no entry in groupingColumnInfo stops the load
          // with an error.
          if (!groupingInfo.containsKey(groupingName))
            throw ErrorFactory3.dataSourceException(
                "The report grouping information could not be found for field: {0}", groupingName); 
          GroupingColumn column = groupingInfo.get(groupingName);
          column.section = "Columns";
          this.groupingsAcross.put(Integer.valueOf(column.groupingLevel), column);
        } 
      }
      
      /**
       * Same pattern as applyAcrossGroupings, but columns are marked Rows and stored in
       * groupingsDown.
       */
      private void applyDownGroupings(Hashtable<String, GroupingColumn> groupingInfo) throws ApiException3 {
        this.parser.moveTo("/json/reportMetadata/groupingsDown/");
        String subTreeFormat = "/json/reportMetadata/groupingsDown/[{0}]/name";
        for (int i = 1; i <= this.parser.getChildCount(); i++) {
          String groupingName = readValue(StringUtils.formatPattern(subTreeFormat, StringUtils.indexToString(i)));
          if (!groupingInfo.containsKey(groupingName))
            throw ErrorFactory3.dataSourceException(
                "The report grouping information could not be found for field: {0}", groupingName); 
          GroupingColumn column = groupingInfo.get(groupingName);
          column.section = "Rows";
          this.groupingsDown.put(Integer.valueOf(column.groupingLevel), column);
        } 
      }
      
      private HashMap<String, String> parseAggregateLabels() {
        HashMap<String, String> labels = new HashMap<>();
        this.parser.moveTo("/json/reportExtendedMetadata/aggregateColumnInfo/");
        String fieldNameFormat2 = "/json/reportExtendedMetadata/aggregateColumnInfo/{0}/label";
        for (int i = 0; i < this.parser.getChildCount(); i++)
          labels.put(this.parser.getChildName(i), readValue(StringUtils.formatPattern(fieldNameFormat2, this.parser.getChildName(i)))); 
        return labels;
      }
      
      private void parseFilters() throws ApiException3 {
        // Only fields marked as native filters are read. The value path is the field's other:xpath
        // with each [ turned into /[, so a/b[1] becomes a/b/[1], the form the parser's paths use
        // elsewhere.
        for (FieldMetadata field : this.source.getFields()) {
          if (NativeFilterUtil.isNativeFilter(field))
            this.filterValues.put(field.getTypeName(), 
                NativeFilterUtil.formatFilterValue(field, 
                  readValue(StringUtils.replace(field.resolve("other:xpath"), "[", "/[")), true)); 
        } 
        // A date range together with a non-empty start or end date means explicit dates were
        // given, so the range is forced to Custom.
        if (this.filterValues.containsKey("NativeFilterDateRange") && (
          !StringUtils.isEmpty((String)this.filterValues.get("NativeFilterStartDate")) || 
          !StringUtils.isEmpty((String)this.filterValues.get("NativeFilterEndDate")))) {
          this.filterValues.remove("NativeFilterDateRange");
          this.filterValues.put("NativeFilterDateRange", "Custom");
        } 
      }
      
      /**
       * Returns null when the path is missing, when the node type is 5, or when a type 1 node has
       * no children; the cursor is always restored.
       */
      private String readValue(String path) {
        if (this.parser.hasPath(path)) {
          String savePath = this.parser.getPath();
          this.parser.moveTo(path);
          int type = this.parser.getNodeType();
          if (type == 5) {
            this.parser.moveTo(savePath);
            return null;
          } 
          StringBuilder result = new StringBuilder();
          // Type 1 nodes are joined child by child: values a, b and c give a;b;c, each normalized
          // first.
          if (type == 1) {
            int itemCount = this.parser.getChildCount();
            if (itemCount == 0) {
              this.parser.moveTo(savePath);
              return null;
            } 
            for (int i = 0; i < itemCount; i++) {
              result.append(StringUtils.normalize(this.parser.getChildValue(i), true));
              if (i < itemCount - 1)
                result.append(";"); 
            } 
          } else {
            result.append(StringUtils.normalize(this.parser.getText(), true));
          } 
          this.parser.moveTo(savePath);
          return result.toString();
        } 
        return null;
      }
      
       
      /**
       * One grouping column. section is Rows or Columns, and groupingLevel keys the column in the
       * down or across table.
       */
      class GroupingColumn {
        public String label;
        public String dataType;
        public String apiName;
        public String section;
        public int groupingLevel;
      }
      
       
      
       
      /**
       * Tree node for parseGroupings. The setters write straight into the wrapped GroupingInfo,
       * and that same object ends up in a record's path.
       */
      class GroupingNode {
        private final GroupingInfo info;
        
        private ReportMetadataParser.GroupingNode parent;
        
        private final ArrayList<GroupingNode> children;
        
        private int depth;
        
        public GroupingInfo getInfo() {
          return this.info;
        }
        
        public ReportMetadataParser.GroupingNode getParent() {
          return this.parent;
        }
        
        public GroupingNode(GroupingInfo info) {
          this.info = info;
          this.children = new ArrayList<>();
        }
        
        public void setValue(String value) {
          this.info.value = value;
        }
        
        public void setKey(String key) {
          this.info.key = key;
        }
        
        public void setGroupingLevel(int level) {
          this.info.groupingLevel = level;
        }
        
        public void setName(String name) {
          this.info.name = name;
        }
        
        public void setLabel(String label) {
          this.info.label = label;
        }
        
        public void setParent(ReportMetadataParser.GroupingNode parent) {
          this.parent = parent;
        }
        
        public void setDepth(int value) {
          this.depth = value;
        }
      }
    }
