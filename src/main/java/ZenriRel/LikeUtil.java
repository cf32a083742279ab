package ZenriRel;

import java.util.Vector;
import java.util.regex.Pattern;

/**
 * LikeUtil provides matching of LIKE patterns and of simple filter
 * conditions against strings and records.
 */
class LikeUtil
{
    /**
     * Turns a LIKE pattern into an anchored, case-insensitive regex: % becomes .*, _ becomes .,
     * and a backslash makes the next character literal. For example a\%b% becomes ^a%b.*$. A
     * trailing lone backslash is dropped. A null criteria throws before the try.
     */
    public static boolean matchesLike(String criteria, String text)
    {
		StringBuilder filter  = new StringBuilder();
		
		// create expression
		filter.append("^");
		
		char escape    = '\\';
		boolean escaped = false;
		String escapeable = "-$^[]()?.*+{}|\\";
		
		for (int index = 0; index < criteria.length(); index++)
		{
			char character   = criteria.charAt(index);
			boolean checked  = escaped;
			// A backslash already marked escaped is taken literally, so a doubled backslash yields
			// one literal backslash rather than a new escape.
			escaped  = !escaped && character == escape;
			// handle escaped characters in predicate
			if (!escaped)
			{
				if (!checked && character == '%')
				{
					filter.append(".*");
				}
				else if (!checked && character == '_')
				{
					filter.append(".");
				}
				else
				{
					// Regex metacharacters are escaped so they match only themselves.
					if (escapeable.indexOf(character) > -1) filter.append('\\');
					filter.append(character);
				}
			}
		}	
		filter.append("$");
		
		try
		{
			return Pattern.compile(filter.toString(), Pattern.CASE_INSENSITIVE).matcher(text).matches();
		}
		catch (Exception _x)
		{
			return false;
		}
    }

	/**
	 * Adds matching records to matches. A null records adds nothing and a null search adds every
	 * record.
	 */
	public static void filterRecords(ConfigMap[] records, String column, Expression search, Vector matches) throws ParseException
	{
		if (records != null)
		{
			// constant value of the left operand, if any
			String term = null;
			// term is the left operand's constant text. When it is null, the left side is taken as
			// a field, so the record's column value is tested against the right operand.
			if (search instanceof EqualityCondition) 
			{
				AbstractElement left = ((EqualityCondition)search).getLeft();
				Value exp = left.getNode();
				term = exp.asString((String)null);
			}
			for (int index = 0; index < records.length; index++)
			{
				if (search == null)
				{
					matches.add(records[index]);
				}
				else
				{
					ConfigMap record = records[index];
					if (search instanceof EqualityCondition && term == null)
					{
						if (accepts(search, record.getValue(column))) matches.add(record);
					}
					else if (acceptsRecord(search, record, column))
					{
						matches.add(record);
					}
				}
			}
		}
    }

	/**
	 * A null strings adds nothing. A null search matches every value through the default branch of
	 * matchesCondition.
	 */
	public static void filterStrings(String[] strings, Expression search, Vector matches) throws ParseException
	{
		if (strings != null)
		{
			for (int index = 0; index < strings.length; index++)
			{
				String value = strings[index];
				if (accepts(search, value)) matches.add(value);
			}
		}
	}
	
    /**
     * Only EqualityCondition and CompoundCriterion are evaluated; any other expression, including
     * null, matches. EQUAL compares case-insensitively.
     */
    public static boolean matchesCondition(Expression search, String target, AbstractSourceObject query)
    {
		// check equality
		if (search instanceof EqualityCondition)
		{
			EqualityCondition condition = (EqualityCondition)search;
			String value    = getOperandValue(condition, query);
			
			// only equality and LIKE are supported here
			if (condition.getOperator() == FilterOperator.EQUAL)
			{
				return target.equalsIgnoreCase(value);
			}
			else if (condition.getOperator() == FilterOperator.LIKE)
			{
				// The right operand is the LIKE pattern and target is the text tested.
				return matchesLike(value, target);
			}
			else
			{
				return false;
			}
		}
		
		// check combination
		else if (search instanceof CompoundCriterion)
		{
			CompoundCriterion combination = (CompoundCriterion)search;
			
			if (combination.getOperator() == LogicalOp.And)
			{
				return matchesCondition(combination.getLeft(), target, query) && matchesCondition(combination.getRight(), target, query);
			}
			else if (combination.getOperator() == LogicalOp.Or)
			{
				return matchesCondition(combination.getLeft(), target, query) || matchesCondition(combination.getRight(), target, query);
			}
			else
			{
				return false;
			}
		}

		// accept all by default
		else
		{
			return true;
		}
    }
    
    	public static boolean accepts(Expression search, String value)
    	{
    		return matchesCondition(search, value, null);
    	}
	
    	public static boolean acceptsRecord(Expression search, ConfigMap record, String column)
    	{
    		return matchesRecord(search, record, column, null);
    	}
    
	/**
	 * Utility method used to test a record of strings against a filter expression
	 * and return whether it matches or not.
	 * @param search the statement search expression
	 * @param record the record containing strings
	 * @param column the column within
	 * @param query  the query object for AbstractElement parameters
	 * @return true if matched
	 */

    public static boolean matchesRecord(Expression search, ConfigMap record, String column, AbstractSourceObject query)
    {
		// check equality
		if (search instanceof EqualityCondition)
		{
			EqualityCondition condition = (EqualityCondition)search;
			String value  = "";
			try 
			{
				// The value comes from whichever side is a field. When that is empty, it falls
				// back to the given column.
				if (condition.getLeft() instanceof FieldExpression2) 
				{
					value = record.getValue(condition.getColumnName());
				}
				else if (condition.getRight() instanceof FieldExpression2) 
				{
					value = record.getValue(condition.getRightName());
				}
				if (Strings.isEmpty(value)) value = record.getValue(column);
			}
			catch (Exception _x)
			{
				return false;
			}
			String target = getOperandValue(condition, query);
			
			// only equality, inequality and LIKE are supported here
			if (condition.getOperator() == FilterOperator.EQUAL)
			{
				return value.equalsIgnoreCase(target);
			}
			else if (condition.getOperator() == FilterOperator.NOT_EQUAL)
			{
				return !value.equalsIgnoreCase(target);
			}
			else if (condition.getOperator() == FilterOperator.LIKE)
			{
				return matchesLike(target, value);
			}
			else
			{
				return false;
			}
		}
		
		// check combination
		else if (search instanceof CompoundCriterion)
		{
			CompoundCriterion combination = (CompoundCriterion)search;
			
			if (combination.getOperator() == LogicalOp.And)
			{
				return matchesRecord(combination.getLeft(), record, column, query) && matchesRecord(combination.getRight(), record, column, query);
			}
			else if (combination.getOperator() == LogicalOp.Or)
			{
				return matchesRecord(combination.getLeft(), record, column, query) || matchesRecord(combination.getRight(), record, column, query);
			}
			else
			{
				return false;
			}
		}

		// accept all by default
		else
		{
			return true;
		}
    }
    
	/**
	 * Returns the simple string representation of a condition's right operand.
	 * Errors yield an empty string.
	 * @return the value object to compare to
	 */
	
	public static String getOperandValue(EqualityCondition condition, Object query)
	{
		// A missing right operand or any failure yields "", never null.
		String result   = "";
		try
		{
			if (condition != null && condition.getRight() != null)
			{
				result   = condition.getRight().getNode().asString("");
			}
		}
		catch (Exception _x) { }
		return result;
	}

}
