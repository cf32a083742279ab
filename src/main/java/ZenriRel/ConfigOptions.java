/*
 * A mutable bag of public option flags and string lists with no behaviour of its own. The
 * constructor resets most fields to defaults, and callers then set fields directly.
 */
package ZenriRel;

public final class ConfigOptions
{
	public ConfigOptions()
	{
		nullable = false;
		unique = false;
		autocommit = false;
		// columns starts as an empty array rather than null, unlike keys, values, options and
		// aliases.
		columns = new String[0];
		autoIncrement = false;
		indexed = false;
		primary = false;
		values = null;
		
		name = null;
		label = null;
		type = null;
		description = null;
		defaultValue = null;
		options = null;
		readOnly = false;
		aliases = null;
		hidden = false;
		deprecated = false;
		involvement = KIND_NONE;
		distinct = false;
		active = true;
		
		// enabled, require and active default to true; the other booleans set by the constructor
		// default to false.
		enabled = true;
		keys = null;
		require = true;
	}

	/**
	 * Field initializers run before the constructor body, so the constructor's assignments are the
	 * values that hold.
	 */
	public boolean enabled = true;
	public String[] keys = null;
	public boolean require;
	public boolean nullable;
	
	public boolean unique;
	public String[] columns;
	public boolean autocommit;

	public boolean autoIncrement;
	public boolean indexed;	
	public boolean primary;
	public String[] values;

	
	public String name;
	public String label;
	public String type;
	public String description;
	public String defaultValue;
	public String[] options;	
	public boolean readOnly;
	public String[] aliases;
	
	public boolean hidden;
	public boolean deprecated;
	
	public static int KIND_NONE = 0;
	public static int KIND_FIRST = 1;
	public static int KIND_SECOND = 2;
	public static int KIND_THIRD = 3;
	public static int KIND_FOURTH = 4;
	/**
	 * involvement holds one of the KIND_ values and starts as KIND_NONE.
	 */
	public int involvement;
	public boolean distinct;
	public boolean active;
	/**
	 * The constructor does not set visible, fileBased, cdsMode or supportsDdl, so they start
	 * false; reservedWords starts empty and quoteIdentifiers starts true.
	 */
	public boolean visible;
	public boolean fileBased;
	public boolean cdsMode;
	public boolean supportsDdl;
	public String[] reservedWords = new String[0];
	public boolean quoteIdentifiers = true;
}
