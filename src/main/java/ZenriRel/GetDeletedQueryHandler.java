/*
 * Runs a GETDELETED query by turning its WHERE clause into a start and end timestamp and
 * submitting a get-deleted command for the object. The clause must be a single range comparison,
 * or two joined by AND, on the table's time-check column; any other form is rejected. A missing
 * end defaults to now, or to a configured timestamp when the HTTPTestFile property is set, and a
 * missing start defaults to 28 days before the end. The range may not begin more than 28 days
 * before its end, and it is widened to at least 60 seconds.
 */
package ZenriRel;

class GetDeletedQueryHandler extends SalesforceQueryBase implements ActionHandler
{
	private DateUtil enddate = null;
	private DateUtil startdate = null;

	@Override
	public void execute(ApiRequest request) throws ApiException3
	{
		initialize(request);
		AbstractSourceObject source = query.getStatement();
		String tableName = source.getTableName();
		String objectname = getObjectInternalName(stripNames, connection, tableName);
		// Must run before the settings are written, because it fills startdate and enddate, which
		// are null until then.
		resolveTimeRange(source);
		settings.set("objecttype", objectname);
		// Both bounds are sent in the same pattern, ending in the time-zone name.
		settings.set("enddate", enddate.format("yyyy-MM-dd'T'HH:mm:sszzz"));
		settings.set("startdate", startdate.format("yyyy-MM-dd'T'HH:mm:sszzz"));
		request.submit(new GetDeletedCommand2(), settings);
	}

	@Override
	public String getOperationName()
	{
		return null;
	}

    private void resolveTimeRange(AbstractSourceObject source) throws ApiException3
    {
        if (source != null)
        {
            if (source.getCriteria() != null)
            {
                parseTimeCriteria(source.getCriteria(), FieldLabelResolver.describe(connection, source.getTableName()));
            }
        }

        // When HTTPTestFile is set, a missing end date is taken from the GetDeletedTimestamp
        // property instead of the current time.
        boolean timeCheckRequired = Strings.isNullOrEmpty(connection.getProperty("HTTPTestFile")) == false;

        DateUtil actualTimeStamp = null;
        if (timeCheckRequired && ((startdate == null) || (enddate == null))) 
        {
            // Parsed only when a bound is still missing, since only the end-date default reads it.
            actualTimeStamp = DateUtil.parse(connection.getProperty("GetDeletedTimestamp"));
        }

        if (enddate == null)
        {
            enddate = (timeCheckRequired) ? new DateUtil(actualTimeStamp.getValue()) : DateUtil.now();
        }

        DateUtil earliestStartDate = new DateUtil(enddate.getValue());
        // A default start date is exactly 28 days before the end, which is the earliest value the
        // check below allows.
        earliestStartDate.addDays(-28);

        if (startdate == null)
        {
            startdate = earliestStartDate;
        }

        // A start more than 28 days before the end fails here; a start inside the window passes.
        if (enddate.compareTo(earliestStartDate) < 0 || startdate.compareTo(earliestStartDate) < 0)
        {            
            throw ErrorFactory3.sqlException("The GetDeleted operation can only get deleted data from the last 28 days.");
        }

        // Span in seconds. Example: start 10:00:00 and end 10:00:20 give 20, so the end moves 40
        // seconds to 10:01:00. An end before its start, such as -30, moves 90 seconds to start
        // plus 60.
        long timespan = (enddate.toEpochSeconds() - startdate.toEpochSeconds());
        if (timespan < 60)
        {
            enddate.addSeconds(60 - timespan);
        }

        if (enddate == null || startdate == null)
        {
            throw ErrorFactory3.dataSourceException("The time range was not automatically resolved.");
        }
    }
	
	/**
	 * Recurses through at most one AND. verifyLogicalAnd requires both sides to be plain
	 * comparisons, so deeper nesting is rejected.
	 */
	private void parseTimeCriteria(Expression criteria, DescribeResult objectDescriptor) throws ApiException3
	{
		if (criteria instanceof CompoundCriterion)
		{
			CompoundCriterion compound = (CompoundCriterion)criteria;
			verifyLogicalAnd(compound, objectDescriptor);

			parseTimeCriteria((Expression)compound.getLeftCriterion(), objectDescriptor);
			parseTimeCriteria((Expression)compound.getRightCriterion(), objectDescriptor);
		}
		else if (criteria instanceof EqualityCondition)
		{
			EqualityCondition equatable = (EqualityCondition)criteria;
			verifyTimeComparison(equatable, objectDescriptor);
			String condition = equatable.getSymbol();
			// The right operand's text is parsed as the timestamp; the column name was already
			// checked by verifyTimeComparison.
			String dateString = equatable.getRightOperand().getNode().asString(((String)null));
			DateUtil timeStamp = DateUtil.parseDate(dateString, false, true);

			// > and >= set the start, and any other allowed range operator (< or <=) sets the end.
			// Two comparisons in the same direction leave the right-hand one, since it is parsed
			// last.
			if( condition.equals(">") || condition.equals(">=") )
			{
				startdate = timeStamp;
			}
			else
			{
				enddate = timeStamp;
			}
		}
		else
		{
			String errorMessage = "The GetDeleted query should be of the form: GETDELETED FROM TABLE WHERE [timestamp column] > 'StartDateTime' AND [timestamp column] < 'EndDateTime'. "
					+ "The timestamp field must match the table’s time-check column as defined in metadata (SELECT ColumnName FROM sys_tablecolumns WHERE TableName = 'TableName' AND IsTimeCheckColumn = 'true').";

			throw ErrorFactory3.sqlException(errorMessage);
		}
	}

    /**
     * Rejects OR and any non-comparison operand, checks both comparisons, and requires them to
     * name the same column, ignoring case.
     */
    public static void verifyLogicalAnd(CompoundCriterion compound, DescribeResult describeResults) throws ApiException3
    {
        if (compound.getLogicalOperator() == LogicalOp.Or || !(compound.getRightCriterion() instanceof EqualityCondition) || !(compound.getLeftCriterion() instanceof EqualityCondition))
        {            
			String errorMessage = "The GetDeleted query should be of the form: GETDELETED FROM TABLE WHERE [timestamp column] > 'StartDateTime' AND [timestamp column] < 'EndDateTime'. "
					+ "The timestamp field must match the table’s time-check column as defined in metadata (SELECT ColumnName FROM sys_tablecolumns WHERE TableName = 'TableName' AND IsTimeCheckColumn = 'true').";

			throw ErrorFactory3.sqlException(errorMessage);
        }

		EqualityCondition equatable1 = (EqualityCondition)compound.getLeftCriterion();
		EqualityCondition equatable2 = (EqualityCondition)compound.getRightCriterion();

		verifyTimeComparison(equatable1, describeResults);
        verifyTimeComparison(equatable2, describeResults);

        if (!Strings.equalsIgnoreCase(equatable1.getColumnName(), equatable2.getColumnName()))
        {            
            String errorMessage = "The GetDeleted query should be of the form: GETDELETED FROM TABLE WHERE [timestamp column] > 'StartDateTime' AND [timestamp column] < 'EndDateTime'. "
                                    + "The timestamp field must match the table’s time-check column as defined in metadata (SELECT ColumnName FROM sys_tablecolumns WHERE TableName = 'TableName' AND IsTimeCheckColumn = 'true').";

            throw ErrorFactory3.sqlException(errorMessage);
        }
    }

    public static void verifyTimeComparison(EqualityCondition comparison, DescribeResult objectDescription) throws ApiException3
    {
        // Valid only when the left side is a field, the operator is <, >, <= or >=, and the
        // described field is a time-check column.
        boolean validTimeCriteria = comparison.getLeftOperand() instanceof FieldExpression2 && isRangeOperator(comparison.getSymbol()) && SalesforceQueryBase.isTimeCheckColumn(objectDescription.getField(comparison.getColumnName()));

        if (!validTimeCriteria)
        {
            String errorMessage = "The GetDeleted query should be of the form: GETDELETED FROM TABLE WHERE [timestamp column] > 'StartDateTime' AND [timestamp column] < 'EndDateTime'. "
                                    + "The timestamp field must match the table’s time-check column as defined in metadata (SELECT ColumnName FROM sys_tablecolumns WHERE TableName = 'TableName' AND IsTimeCheckColumn = 'true').";

            throw ErrorFactory3.sqlException(errorMessage);
        }
    }

    private static boolean isRangeOperator(String operator)
    {
        return operator.equals("<") || operator.equals(">") || operator.equals("<=") || operator.equals(">=");
    }
}
