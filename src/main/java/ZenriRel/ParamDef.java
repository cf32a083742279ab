/*
 * Mutable holder for one parameter's metadata, filled through its public fields.
 */
package ZenriRel;

/**
 * Parameter metadata information.
 */
public final class ParamDef
{
	public String name;
	public int sqlType;
	public int columnSize;
	public int decimalDigits;
	public int radix;
	public int position;
	public boolean nullable;
}
