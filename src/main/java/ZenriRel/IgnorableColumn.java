/*
 * An aggregate expression that carries an extra tag string. A tag equal to IGNORE, compared
 * case-insensitively, marks the column as ignored. Cloning carries the tag over.
 */
package ZenriRel;

public class IgnorableColumn extends AggregateExpression {

	private final String tag;

	public IgnorableColumn(String column, CloneableList<? extends AbstractElement> args, ColumnContext columnContext,
			String tag) {

		super(column, args, columnContext);

		this.tag = tag;
	}

	public IgnorableColumn(String column, String tbl, CloneableList<? extends AbstractElement> args, boolean distinct,
			ColumnContext columnContext, String tag) {

		super(column, tbl, args, distinct, columnContext);

		this.tag = tag;
	}

	@Override
	public Object clone() {

		// The constructor sets name, alias, arguments, distinct flag, context and tag; copyFrom
		// then copies the remaining inherited state from this instance.
		IgnorableColumn rc = new IgnorableColumn(getName(), getAlias(), getArgs(), isDistinct(),
				getColumnContext(), tag);

		rc.copyFrom(this);

		return rc;
	}

	public String getTag() {
		return tag;
	}

	public boolean isIgnored() {
		// Case does not matter here: a tag of "ignore" or "Ignore" also counts as ignored.
		return StringUtils.equalsIgnoreCase("IGNORE", tag);
	}
}
