/*
 * Filter builder for reports that accepts only equality comparisons on native filter columns and
 * writes them into the report's metadata JSON. checkFilters collects filters from the query's
 * where clause and enforces the date-column rule, storing any ApiException3 in failure instead of
 * throwing it. buildFilters first walks the criterion tree to reject native columns under OR.
 * toJson fetches the report metadata, adds derived date entries, and writes each filter value at
 * its column's xpath.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class NativeReportFilter extends FilterBuilder
{

    public NativeReportFilter(AbstractSourceObject abstractsourceobject, DescribeResult describeresult)
    {
        super(abstractsourceobject, describeresult);
    }

    @Override
    public boolean checkFilters(AbstractElement abstractelement)
    {
        try
        {
            boolean flag2 = buildFilters(query.getWhere(), new ArrayList<FilterEntry>(), false);
            boolean flag = filters.containsKey("nativefilterdate");
            boolean flag1 = filters.containsKey("nativefilterdaterange");
            boolean flag5 = filters.containsKey("nativefilterstartdate");
            // e.g. a date with a start date but no range and no end date makes the check below
            // throw; with none of the four present it passes.
            boolean flag6 = filters.containsKey("nativefilterenddate");
            // the date column is required, plus either a range or both start and end dates
            if((!flag || !flag1 && (!flag5 || !flag6)) && (flag || flag1 || flag5 || flag6))
                throw RteExceptions.fromMessage("When filtering with NativeFilterDateColumns (NativeFilterDate, NativeFilterDateRange, NativeFilterStartDate, NativeFilterEndDate), [NativeFilterDate] should be specified and additionally, either specify [NativeFilterRange] or both [NativeFilterStartDate] AND [NativeFilterEndDate]");
            // The result of buildFilters is returned only when the date rule holds.
            return flag2;
        }
        catch(ApiException3 apiexception)
        {
            // An ApiException3 is kept for getFailure and reported to the caller as a false
            // result.
            failure = apiexception;
        }
        return false;
    }

    @Override
    public boolean acceptsCondition(FieldExpression fieldexpression)
    {
        // Aggregate expressions are never taken as native filters.
        if(fieldexpression instanceof AggregateExpression)
            return false;
        else
            return super.acceptsCondition(fieldexpression);
    }

    @Override
    public boolean acceptsCombination(Junction junction)
    {
        // No AND/OR combination is accepted as a whole.
        return false;
    }

    @Override
    public boolean buildFilters(AbstractElement abstractelement, ArrayList<FilterEntry> arraylist, boolean flag)
            throws ApiException3
    {
        // Runs before the base builder, so an OR over a native column fails before any filter is
        // added.
        checkNativeOperator(abstractelement, LogicalOp.Unknown);
        return super.buildFilters(abstractelement, arraylist, flag);
    }

    private void checkNativeOperator(AbstractElement abstractelement, LogicalOp logicalop)
            throws ApiException3
    {
        // Only equality conditions directly under an OR are rejected; the top call passes Unknown,
        // so a single condition at the root is allowed.
        if(abstractelement instanceof EqualityCondition)
        {
            EqualityCondition equalitycondition = (EqualityCondition)abstractelement;
            if(logicalop == LogicalOp.Or && NativeFilterUtil.isNativeFilterColumn(table.getColumn(equalitycondition.getColumnName())))
                throw RteExceptions.fromMessage("Native filters cannot be combined with OR logical operators. Please revise your filter criteria.");
        } else if(abstractelement instanceof CompoundCriterion)
        {
            CompoundCriterion compoundcriterion = (CompoundCriterion)abstractelement;
            // Each child is checked against its own parent's operator, so an OR higher up is not
            // carried down through a nested AND.
            checkNativeOperator(compoundcriterion.getLeft(), compoundcriterion.getOperator());
            checkNativeOperator(compoundcriterion.getRight(), compoundcriterion.getOperator());
        }
    }

    @Override
    public boolean acceptsComparison(FilterOperator filteroperator, FilterValue filtervalue, FilterValue filtervalue1, boolean flag)
            throws ApiException3
    {
        // Only EQUAL on a native filter column, with a value NativeFilterUtil accepts, is
        // recorded; every other case returns false.
        if(NativeFilterUtil.isNativeFilterColumn(filtervalue.getColumn()) && filteroperator == FilterOperator.EQUAL)
        {
            if(NativeFilterUtil.isNativeFilterValue(filtervalue.columnName, filtervalue1.getValue()))
            {
                addFilter(filteroperator, filtervalue, filtervalue1);
                return true;
            }
            return false;
        } else
        {
            return false;
        }
    }

    public String toJson(String s)
            throws ApiException3
    {
        // No metadata or no filters yields an empty string instead of JSON.
        String s1 = fetchMetadata(s);
        if(Strings.isEmpty(s1))
            return "";
        if(!hasFilters())
            return "";
        boolean flag = filters.containsKey("nativefilterdate");
        boolean flag1 = filters.containsKey("nativefilterdaterange");
        boolean flag2 = filters.containsKey("nativefilterstartdate");
        boolean flag3 = filters.containsKey("nativefilterenddate");
        // A date and a start date with no range get a range entry of CUSTOM.
        if(flag && !flag1 && flag2)
        {
            ColumnDef fieldinfo = table.getColumn("NativeFilterDateRange");
            filters.put("nativefilterdaterange", new FilterEntry(fieldinfo.getTypeName(), "CUSTOM", FilterOperator.EQUAL, fieldinfo));
        }
        // An "All time" range with neither start nor end gets both added with null values, so they
        // are written as empty.
        if(flag && flag1 && Strings.areEqual(((FilterEntry)filters.get("nativefilterdaterange")).getValue(), "All time") && !flag2 && !flag3)
        {
            ColumnDef fieldinfo1 = table.getColumn("NativeFilterStartDate");
            filters.put("nativefilterstartdate", new FilterEntry(fieldinfo1.getTypeName(), null, FilterOperator.EQUAL, fieldinfo1));
            ColumnDef fieldinfo2 = table.getColumn("NativeFilterEndDate");
            filters.put("nativefilterenddate", new FilterEntry(fieldinfo2.getTypeName(), null, FilterOperator.EQUAL, fieldinfo2));
        }
        // The metadata JSON is loaded into an editable handler, and each filter is written into it
        // in place.
        SalesforceRequestHandler json = new SalesforceRequestHandler();
        json.processInput(s1);
        json.setWritable(true);
        json.startEditing();
        String s2 = "/json";
        String s3 = null;
        String s4 = null;
        // Hashtable keys come out in no set order.
        for(Enumeration enumeration = filters.keys(); enumeration.hasMoreElements();)
        {
            FilterEntry filterentry = (FilterEntry)filters.get(enumeration.nextElement());
            ColumnDef fieldinfo3 = filterentry.getColumn();
            // Each column names its slot in the metadata through the other:xpath attribute.
            String s5 = fieldinfo3.resolve("other:xpath");
            s4 = NativeFilterUtil.formatFilterValue(fieldinfo3, filterentry.getValue(), false);
            boolean flag4 = Strings.isEmpty(s4);
            // When the column length is 91, a non-empty value is reparsed and written as
            // yyyy-MM-dd.
            if(!flag4 && fieldinfo3.getLength() == 91)
                s4 = DateUtil.parse(s4).format("yyyy-MM-dd");
            json.moveTo(s5);
            json.writeValue(s4, flag4 ? 5 : 2);
            // Returns to /json after each write, before flushing.
            json.moveTo(s2);
            json.flush();
        }

        s3 = json.getText();
        return s3;
    }

    /**
     * Reads the metadata for s through a new request and returns only the /json/reportMetadata
     * part, non-recursively, as text.
     */
    private static String fetchMetadata(String s)
            throws ApiException3
    {
        ApiRequest apirequest = new ConnectionFactory().createRequest();
        ReportMetadataClient reportmetadataclient = new ReportMetadataClient(apirequest);
        Hashtable hashtable = new Hashtable<>();
        hashtable.put("/json/reportMetadata", "reportMetadata");
        reportmetadataclient.setPathMap(hashtable);
        reportmetadataclient.setRecursive(false);
        reportmetadataclient.setVerbose(false);
        StringWriter stringwriter = new StringWriter();
        reportmetadataclient.setWriter(stringwriter);
        reportmetadataclient.process(s);
        s = stringwriter.getText();
        return s;
    }

    public Exception getFailure()
    {
        return failure;
    }

    public boolean hasFilters()
    {
        return filters.size() > 0;
    }

    private Exception failure;
}
