package ZenriRel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads Rows of SObject Fields which contain Picklist information and builds a table of
 * Picklist values and their associated dependencies and returns this back as
 * meta-data Pseudo-Column enumerations.
 */
class PicklistDependencyReader extends PicklistRowReader
{
	/** Map used to group Values by the Column they are related to */
	private final HashMap<String, HashMap<String, Row>> columnValues;

	/**
	 * The previous Controller Column processed.
	 */
	private String controllerColumn;

	/**
	 * The associated Values of the previous Controller Column processed.
	 */
	private HashMap<String, String> controllerValues;

	/**
	 * Creates a new <code>PicklistDependencyReader</code> from the properties.
	 */
	public PicklistDependencyReader(final ConnectionConfig props, final PicklistDependencyMap cal) {
		super(props, cal);

		// The outer key is the column name. The inner key is the lower-cased picklist value,
		// mapped to its row.
		this.columnValues = new HashMap<String, HashMap<String, Row>>();
		this.controllerValues = null;
		this.controllerColumn = "";
	}

	/**
	 * Add a Row for read();
	 */
	@Override
	public void addRow(final Row row)
			throws ParseException
	{
		final String column = row.get("columnname");
		// A column may be both a picklist and a dependent, and then both branches run for the same
		// row.
		if (picklistColumns.isPicklist(column)) {
			// add independent Column Value
			if (!this.columnValues.containsKey(column)) {
				// Values are stored lower-cased, so lookups ignore case. A later row with the same
				// value replaces the earlier one.
				this.columnValues.put(column, new HashMap<String, Row>());
			}
			(this.columnValues.get(column)).put(
					row.get("picklist_value").toLowerCase(), row);
		}
		if (picklistColumns.isDependent(column)) {
			// add dependent Column Value
			final String controllerColumn = picklistColumns.getControllerColumn(column);
			if (!StringUtils.isNullOrEmpty(controllerColumn)) {
				// A dependent row is resolved now only if its controller's values are already
				// collected. Otherwise it waits in pendingRows.
				if (this.columnValues.containsKey(controllerColumn)) {
					this.addDependentRow(row);
				}
				else {
					this.pendingRows.add(row);
				}
			}
		}
	}

	/**
	 * Add a Dependent Row by matching its valid-for indices to the stored Controller Values.
	 */
	@Override
	protected void addDependentRow(final Row row)
			throws ParseException
	{
		final String validFor = row.get("validFor");
		// Dependent rows without validFor add no dependencies.
		if (StringUtils.isNullOrEmpty(validFor)) {
			// ignore invalid Dependent Columns
			return;
		}
		// Column Name
		final String COLUMN = row.get("columnname");
		// Controller Column Name
		final String CONTROLLER_COLUMN = picklistColumns.getControllerColumn(COLUMN);
		// check if there's an associated Controller Column
		if (this.columnValues.containsKey(CONTROLLER_COLUMN)) {
			// check if Controller Values have already been calculated
			if (!StringUtils.equalsIgnoreCase(COLUMN, this.controllerColumn)) {
				// The parsed controller map is reused while rows of the same dependent column
				// arrive one after another. Switching columns parses it again.
				controllerColumn = COLUMN;
				controllerValues = parseControllerValues(
						row.get("controllerValuesList"));
			}
			// Table Name
			final String TABLE = row.get("tablename");
			// PickList Value
			final String VALUE = row.get("picklist_value");
			// PickList Label
			final String LABEL = row.get("picklist_label");
			// PickList IsActive
			final String ACTIVE = row.get("picklist_isactive");
			// PickList IsDefault
			final String DEFAULT = row.get("picklist_isdefault");
			// Valid For indices
			final String[] VALID_FOR_INDICES = StringUtils.split(validFor, ",");
			// get all Controller Values for the Dependent Column
			final HashMap controllerValues = this.columnValues.get(
					CONTROLLER_COLUMN);
			// iterate through indices of Controller Values
			for (int i = 0; i < VALID_FOR_INDICES.length; i++) {
				// check if the index of the Controller Value is valid
				if (this.controllerValues.containsKey(VALID_FOR_INDICES[i])) {
					// get Controller Value
					final String CONTROLLER_VALUE = this.controllerValues.get(
							VALID_FOR_INDICES[i]).toLowerCase();
					// check if Controller Values contains Controller Value
					if (controllerValues.containsKey(CONTROLLER_VALUE)) {
						// get Controller Picklist Row
						final Row controllerRow = (Row)
								controllerValues.get(CONTROLLER_VALUE);
						// add Dependency Relationship
						this.addDependency(
								// Dependent Columns
								TABLE,
								COLUMN, VALUE, LABEL, ACTIVE, DEFAULT,
								// Controller Picklist
								CONTROLLER_COLUMN, controllerRow.get(
								"picklist_value"), controllerRow.get(
								"picklist_label"), controllerRow.get(
								"picklist_isactive"), controllerRow.get(
								"picklist_isdefault"));
					}
				}
			}
		}
	}

	/**
	 * Parses Controller Values from a JSON representation into a
	 * HashMap object.
	 */
	private HashMap<String, String> parseControllerValues(final String PICKLIST)
	{
		// initialize the name-value map
		final HashMap<String, String> map = new HashMap<String, String>();
		// parse the Controller Picklist
		if (!StringUtils.isNullOrEmpty(PICKLIST)) {
			// Any parse error is swallowed and leaves the map empty, so the row adds no
			// dependencies.
			try {
				// initialize the JSON parser
				final JsonRowReader jsonHandler = new JsonRowReader(this.context);
				// Parsed non-strictly.
				jsonHandler.setStrict(false);
				jsonHandler.configure(null, StringUtils.toList(new String[] { "/json" }), true);
				// load the JSON
				jsonHandler.parse(PICKLIST);
				// read values
				final ArrayList values = jsonHandler.getRows();
				// iterate over values
				if (values.size() > 0) {
					// Only the first parsed row is used, and the map is inverted: each value
					// becomes a key pointing to its original key. If two keys share a value, the
					// last one wins.
					for (String key : ((Row) values.get(0)).keys()) {
						map.put(((Row) values.get(0)).get(key), key);
					}
				}
			}
			catch (Exception err) {
			}
		}
		return map;
	}
}
