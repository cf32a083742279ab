package ZenriRel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Validates property values against their rules and collects the errors.
 */
public class PropertyValidator
{
	// Validated properties
	private final Hashtable<String, Object> properties;
	private final TypeFormatter dataTypes;

	// Private variables
	private final HashMap<String, PropertyDefinition> validators;
	private final StringBuilder errors;
	private final boolean unitTest;

	/**
	 * Creates a validator for the given properties and definitions.
	 */
	public PropertyValidator(final Hashtable<String, Object> props, final List<PropertyDefinition> alrv, final TypeFormatter dt) {
		this.properties = props;
		this.dataTypes = dt;
		this.errors = new StringBuilder();
		// With isunittest set, rules run in sorted name order, so the error text comes out in a
		// fixed order.
		this.unitTest = StringUtils.parseBoolean((String) props.get(
				"isunittest"), false);

		// index definitions by lower-case name
		this.validators = new HashMap<String, PropertyDefinition>();
		if (alrv != null) {
			for (int i = 0; i < alrv.size(); i++) {
				final PropertyDefinition ldm = alrv.get(i);
				// Definitions are indexed by lower-case name. A later definition with the same
				// name replaces an earlier one.
				this.validators.put(ldm.name.toLowerCase(), ldm);
			}
		}
	}

	/**
	 * Runs the rules of each property that has a value.
	 */
	public void validate(final HashMap<String, ValidationRule[]> rules)
			throws ParseException
	{
		if ((rules == null) || (rules.size() == 0)) {
			return;
		}

		// process property rules
		final String[] names = (this.unitTest
				? StringUtils.sortedKeys(rules)
				: StringUtils.keyArray(rules));
		for (int i = 0; i < names.length; i++) {
			// The property is looked up by its lower-case name, but its rules are fetched with the
			// original key.
			final String nm = names[i].toLowerCase();
			final Object val = this.properties.get(nm);
			// Properties without a value are not validated.
			if (val == null) {
				continue;
			}

			this.validateProperty(nm, val, rules.get(names[i]));
		}
	}

	/**
	 * Throws the validation errors as a parse exception.
	 */
	public ParseException throwErrors()
			throws ParseException
	{
		if (this.errors.length() > 0) {
			// Throws whenever any error was collected. The method returns null only when there are
			// none.
			throw ExceptionFactory.create(
					new ErrorInfo.Builder()
							.message(this.errors.toString())
							.category(ErrorCode.CORE)
							.code(327683)
							.build());
		}
		return null;
	}

	/**
	 * Validate a property.
	 */
	private void validateProperty(final String prop, final Object arg, final ValidationRule[] rules)
			throws ParseException
	{
		// check properties
		if ((rules == null) || (rules.length == 0)) {
			return;
		}

		// run the rules in order
		final List<String> errors = new ArrayList<String>();
		final PropertyDefinition ldm = this.validators.get(prop);
		// A property with no definition is skipped, and none of its rules run.
		if (ldm == null) {
			return;
		}
		final String label = ldm.label;
		for (ValidationRule exec : rules) {
			// run the rule
			final OperationResult ret = exec.execute(ldm, arg, this.dataTypes);
			if (ret.getSuccess()) {
				continue;
			}
			errors.add(ret.getMessage());
			// A retryable failure stops the remaining rules for this property. Other properties
			// are still checked.
			if (ret.getRetryable()) {
				break;
			}
		}

		// append error list
		final int cnt = errors.size();
		if (cnt > 0) {
			appendErrorMessage(label, cnt, errors);
		}
	}

	/**
	 * Adds an error message to the error buffer.
	 */
	private void appendErrorMessage(final String prop, final int cnt, final List<String> errors)
	{
		// Every property's block begins with a line break, so the collected text starts with one.
		this.errors.append("\r\n");

		final StringBuilder sb = new StringBuilder();
		sb.append("------------------------------------------------").append("\r\n");
		sb.append("Validation error" + (cnt == 1 ? "" : "s") + " for property '" +
				prop + "': ").append("\r\n");
		for (int i = 0; i < cnt; i++) {
			if (i > 0) {
				sb.append("\r\n");
			}
			sb.append("\u2022 " + errors.get(i));
		}
		this.errors.append(sb);
	}
}
