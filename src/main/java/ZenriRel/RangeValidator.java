/*
 * Validation rule that checks a String value against optional inclusive bounds. In length mode it
 * checks the string's length; otherwise it converts the value to the parameter's data type through
 * TypeFormatter. Only int, bigint, float and double results are compared. Non-string values,
 * parameters with no data type and other types pass. Each failure returns a message built by
 * describeViolation.
 */
package ZenriRel;

public class RangeValidator implements ValidationRule
{
	/**
	 * A bound must be boxed as the type being checked (Integer for lengths and int, Long, Float or
	 * Double) because it is cast directly. A null bound means that side is unbounded.
	 */
	private final Object min;
	private final Object max;
	private boolean lengthMode;

	public RangeValidator(Object min, Object max)
	{
		this(min, max, false);
	}
	public RangeValidator(Object min, Object max, boolean lengthMode)
	{
		this.min = min;
		this.max = max;
		this.lengthMode = lengthMode;
	}

	@Override
	public OperationResult execute(PropertyDefinition parameter, Object value, TypeFormatter converter)
		throws ApiException3
	{
		/* We validate only when values are non-null and are Strings */
		if (value instanceof String)
		{
			Object objMin = null;
			int theType = -99;
			
			// Length mode checks the length as type 4, e.g. "abcd" has length 4 and fails with min
			// 5.
			if (lengthMode)
			{
				theType = 4;
				objMin = (((String) value).length());
			} else 
			{
				String dataType = parameter.dataType;
				// An empty dataType leaves objMin null, so the value passes unchecked.
				if (!Strings.isEmpty(dataType))
				{
					theType = SoapTypes.typeOf(dataType);
					try
					{
						// A conversion that throws turns into a failure result rather than an
						// exception.
						objMin = converter.convert((Object) ((String) value), theType, -1);
					}
					catch(Exception e)
					{
						return OperationResult.failure("Value '" + value + "' is not a valid number.");
					}
				}
			}

			/* only int (4), bigint (-5), float (6) and double (8) values are range-checked */
			if (objMin != null && theType != -99 && (theType == 4 || theType == -5 || theType == 6 || theType == 8))
			{
				switch(theType)
				{
				case 4:
					// Bounds are inclusive, so a value equal to min or max passes; both sides are
					// checked before the single failure return.
					int iVal = (Integer) objMin;
					boolean disVal = false;
					if (min != null)
					{
						if (iVal < (Integer) min)
							disVal = true;
					}
					if (max != null)
					{
						if (iVal > (Integer) max)
							disVal = true;
					}
					if (disVal)
						return OperationResult.failure(describeViolation(value));
					break;
				case 8:
					double dVal = (Double) objMin;
					disVal = false;
					if (min != null)
					{
						if (dVal < (Double) min)
							disVal = true;
					}
					if (max != null)
					{
						if (dVal > (Double) max)
							disVal = true;
					}
					if (disVal)
						return OperationResult.failure(describeViolation(value));
					break;
				case 6:
					float fVal = (Float) objMin;
					disVal = false;
					if (min != null)
					{
						if (fVal < (Float) min)
							disVal = true;
					}
					if (max != null)
					{
						if (fVal > (Float) max)
							disVal = true;
					}
					if (disVal)
						return OperationResult.failure(describeViolation(value));
					break;
				case -5:
					long lVal = (Long) objMin;
					disVal = false;
					if (min != null)
					{
						if (lVal < (Long) min)
							disVal = true;
					}
					if (max != null)
					{
						if (lVal > (Long) max)
							disVal = true;
					}
					if (disVal)
						return OperationResult.failure(describeViolation(value));
					break;
				}
			}
		}
		return OperationResult.success();
	}

	/**
	 * The wording depends on which bounds are set and on the mode, e.g. min 3, max 3 in length
	 * mode with value "ab" gives "Length of value 'ab' must be exactly 3 characters."
	 */
	private String describeViolation(Object value)
	{
		String finalMsg = null;
		String valMsg = (lengthMode ? ("Length of value '" + value + "'") : ("Value '" + value + "'"));
		if (min != null && max != null)
		{
			// equals is used, so an equal min and max of different boxed types still get the
			// "between" or "out of range" wording.
			if (min.equals(max))
			{
				finalMsg = (valMsg + (lengthMode ? " must be exactly " + min + " characters." : " must be exactly " + min + "."));
			} else 
				finalMsg = (valMsg + (lengthMode ? " must be between " + min + " and " + max + " characters." : " is out of range [" + min + ", " + max + "]."));
		} else if (min != null)
		{
			finalMsg = (valMsg + (lengthMode ? " must not be less than " + min + " characters." : " must not be less than " + min + "."));
		} else if (max != null)
		{
			finalMsg = (valMsg + (lengthMode ? " must not exceed " + max + " characters." : " must not be greater than " + max + "."));
		} else 
			finalMsg = (valMsg + (lengthMode ? " has an invalid length." : " is invalid."));
		return finalMsg;
	}

}
