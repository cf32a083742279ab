/*
 * Date and time units ordered from YEAR down to MICROSECOND.
 */
package ZenriRel;

public enum DateTimeUnit
{
	YEAR,
	QUARTER,
	MONTH,
	WEEK,
	DAY,
	HOUR,
	MINUTE,
	SECOND,
	MILLISECOND,
	MICROSECOND
}
