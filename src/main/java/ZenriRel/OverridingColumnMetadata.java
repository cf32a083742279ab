package ZenriRel;

import java.util.ArrayList;
import java.util.List;

/**
 * Enables Column Specs to override the default returned Column Metadata Spec to change the reported dataType.
 */
public class OverridingColumnMetadata implements QueryResult
{
	/** Column overrides */
	private DescribeResult overrideMap;
	private ExpressionList<ColumnOverride> overrideList;
	/** Column list */
	private ColumnDef[] columns;
	private QueryResult delegate;
	/**
	 * Created only when an override changes a column's data type. While it is null, getValue goes
	 * straight to the delegate.
	 */
	private ColumnTypeMap specifiedTypes;
	private boolean ignoreOverrides;
	private ExecutionOptions limits;
	private TypeFormatter typeFactory;

	/**
	 * Create a new OverridingColumnMetadata Object.
	 */
	public OverridingColumnMetadata(final QueryResult dr, final DescribeResult cm, final ExpressionList<ColumnOverride> cl, final ExecutionOptions tli, final boolean io) {
		this.delegate = dr;
		this.overrideMap = cm;
		this.overrideList = cl;
		// Left null until the first getColumns call, which builds and caches the metadata.
		this.columns = null;
		this.limits = tli;
		this.ignoreOverrides = io;
	}

	/**
	 * Advances to the next record.
	 *
	 * @return true if a record is available
	 */
	@Override
	public boolean next()
			throws Exception
	{
		return (this.delegate.next());
	}

	/**
	 * Returns whether the cursor is currently on the first row of result set.
	 *
	 * @return true if on first row
	 */
	@Override
	public boolean previous()
			throws Exception
	{
		return (this.delegate.previous());
	}

	/**
	 * Seeks to the given cursor position.
	 *
	 * @param row cursor position
	 */
	@Override
	public boolean seek(final int row)
			throws Exception
	{
		return (this.delegate.seek(row));
	}

	/**
	 * Closes the resolver.
	 */
	@Override
	public void close()
			throws Exception
	{
		this.delegate.close();
	}

	/**
	 * Returns the column metadata with overrides and limits applied.
	 */
	@Override
	public ColumnDef[] getColumns()
			throws Exception
	{
		// resolve metadata
		List<ColumnDef> ret = null;
		// Built once and cached. Later calls return the same array, so the overrides and limits in
		// force at the first call stay fixed.
		if (this.columns == null) {
			// iterate metadata
			if ((this.overrideMap == null) && (this.overrideList == null)) {
				// return original metadata
				this.columns = this.delegate.getColumns();
			}
			else {
				ret = new ArrayList<ColumnDef>();
				final ColumnDef[] ml = this.delegate.getColumns();
				for (int i = 0; i < ml.length; i++) {
					final ColumnDef ce = ml[i];
					// Matched against the column's type name, ignoring case. The first matching
					// override wins.
					final ColumnOverride at =
							this.findOverride(ce.getTypeName());
					// Non-null only when a map is present and it holds an entry for this type
					// name.
					final ColumnDef ca = (this.overrideMap != null
							? ((this.overrideMap.containsColumn(ce.getTypeName())) ?
							(ColumnDef) this.overrideMap.getColumn(ce.getTypeName()) : null)
							: null);
					// The column is kept as it is only when no list override applies, any map
					// entry agrees on filterable, and overrides are not ignored. With
					// ignoreOverrides set, every column is rebuilt.
					if (((at == null) && ((ca == null) || (ce.isFilterable() ==
							ca.isFilterable()))) && !this.ignoreOverrides) {
						// return un-modified attribute
						ret.add(ce);
						continue;
					}

					// build a replacement entry
					boolean filterable = ce.isFilterable();
					// Precedence for filterable is the list override, then the map entry, then the
					// original. ignoreOverrides forces false last.
					if (at != null) {
						filterable = at.filterable;
					}
					else if (ca != null) {
						filterable = ca.isFilterable();
					}
					if (this.ignoreOverrides) {
						filterable = false;
					}
					final List<String> properties = ListUtil.toAttributeList((ValueResolver) ce);
					// The data type is read through getLength(), the same accessor getValue uses
					// to look up transformers.
					int dataType = ce.getLength();
					if (((at != null) && !StringUtils.isNullOrEmpty(
							at.dataType)) && (dataType != SoapTypes.toSqlType(at.dataType))) {
						// The type is replaced only when the override's type differs. A
						// transformer from the original type to the new one is then registered for
						// column i.
						dataType = SoapTypes.toSqlType(at.dataType);
						if (this.specifiedTypes == null) {
							this.specifiedTypes = new ColumnTypeMap(ml.length);
						}
						this.specifiedTypes.put(i, dataType,
								Transformers.forTypes(ce.getLength(),
										dataType, this.getTypeFactory()));
						// Added as a name followed by its value in the flat property list.
						properties.add(
								"IsSpecifiedColumnDataType");
						properties.add("true");
					}
					int maximumLength = ce.getMaxLength();
					int precision = ce.getPrecision();
					int displaySize = ce.getDisplaySize();
					// For fixed-size types, length and precision are forced to 255. Any override
					// size goes to the display size, which is 0 if it cannot be parsed.
					if (TypeUtil.isFixedSize(dataType)) {
						maximumLength = 255;
						precision = 255;
						if ((at != null) && !StringUtils.isNullOrEmpty(at.size)) {
							displaySize = StringUtils.parseInt(at.size, 0);
						}
					}
					else {
						if ((at != null) && !StringUtils.isNullOrEmpty(at.size)) {
							// Otherwise the size sets both maximum length and precision, falling
							// back to 255 if unparsable. The scale sets the display size, falling
							// back to 0.
							maximumLength = StringUtils.parseInt(at.size, 255);
							precision = StringUtils.parseInt(at.size, 255);
						}
						if ((at != null) && !StringUtils.isNullOrEmpty(at.scale)) {
							displaySize = StringUtils.parseInt(at.scale, 0);
						}
					}
					ret.add(new ColumnSpec(
							ce.getId(),
							ce.getName(),
							ce.getLabel(),
							ce.getPath(),
							ce.getNullValue(),
							ce.getTypeName(),
							ce.getSourceType(),
							dataType,
							ce.getScale(),
							maximumLength,
							precision,
							displaySize,
							ce.isNillable(),
							ce.isDefaultable(),
							ce.isCaseSensitive(),
							ce.isCreateable(),
							ce.isUpdateable(),
							filterable,
							ce.isSortable(),
							ce.getRelatedName(),
							ce.getReferenceName(),
							properties));
				}

				// return new metadata
				this.columns = ret.toArray(new ColumnSpec[ret.size()]);
			}

			// apply driver maximum limit
			if (this.limits.index > 0) {
				ret = new ArrayList<ColumnDef>();
				for (final ColumnDef ce : this.columns) {
					// && binds tighter than ||, so a column is kept when its type is not 12, 1 or
					// 2005, or it is filterable, or its maximum length is within the limit. For
					// example, with a limit of 4000, a non-filterable type-12 column of length
					// 8000 gets Integer.MAX_VALUE.
					if (((ce.getLength() != 12) && (ce
							.getLength() != 1)) && (ce
							.getLength() != 2005) || (ce.isFilterable()) || (
							ce.getMaxLength() <= this.limits.index)) {
						ret.add(ce);
					}
					else {
						ret.add(new ColumnSpec(ce.getId(),
								ce.getName(),
								ce.getLabel(), ce.getPath(), ce.getNullValue(), ce
								.getTypeName(),
								ce.getSourceType(),
								ce.getLength(), ce.getScale(), Integer.MAX_VALUE, ce
								.getPrecision(), ce.getDisplaySize(), ce.isNillable(), ce
								.isDefaultable(),
								ce.isCaseSensitive(), ce.isCreateable(), ce.isUpdateable(),
								ce.isFilterable(),
								ce.isSortable(), ce.getRelatedName(), ce.getReferenceName(), ListUtil
								.toAttributeList((ValueResolver) ce)));
					}
				}
				this.columns = ret.toArray(new ColumnSpec[ret.size()]);
			}

			// apply maximum limit
			if (this.limits.maxRows > 0) {
				// Same rule as above for type codes -3 and -2, checked against limits.maxRows.
				ret = new ArrayList<ColumnDef>();
				for (final ColumnDef ce : this.columns) {
					if (((ce.getLength() != -3) && (
							ce.getLength() !=
							-2)) || (ce.isFilterable()) || (
							ce.getMaxLength() <= this.limits.maxRows)) {
						ret.add(ce);
					}
					else {
						ret.add(new ColumnSpec(ce.getId(),
								ce.getName(),
								ce.getLabel(),
								ce.getPath(), ce.getNullValue(), ce.getTypeName(), ce.getSourceType(),
								ce.getLength(), ce
								.getScale(), Integer.MAX_VALUE, ce.getPrecision(), ce.getDisplaySize(),
								ce.isNillable(), ce
								.isDefaultable(),
								ce.isCaseSensitive(), ce.isCreateable(), ce.isUpdateable(), ce
								.isFilterable(),
								ce.isSortable(), ce.getRelatedName(), ce.getReferenceName(), ListUtil
								.toAttributeList((ValueResolver) ce)));
					}
				}
				this.columns = ret.toArray(new ColumnSpec[ret.size()]);
			}
		}
		return this.columns;
	}

	/**
	 * Returns an object for a column at the given ordinal position.
	 *
	 * @param pos column position
	 */
	@Override
	public Object getValue(final int pos)
			throws Exception
	{
		if (this.specifiedTypes != null) {
			// Read through getColumns so the transformer is looked up by the column's reported,
			// possibly overridden, type.
			final ColumnDef[] ca = this.getColumns();
			final Transformer ct = this.specifiedTypes.get(pos,
					ca[pos].getLength());
			if (ct != null) {
				// A pass-through entry asks the delegate for the value in the reported type
				// instead of transforming it.
				if (Transformers.PASS_THROUGH.equals(ct)) {
					return (this.delegate.getValue(pos,
							ca[pos].getLength()));
				}
				else {
					return (ct.transform(this.delegate.getValue(pos),
							this.limits));
				}
			}
		}
		return (this.delegate.getValue(pos));
	}

	/**
	 * Returns an object for a column at the given ordinal position.
	 *
	 * @param pos   column position
	 * @param dtype column data type
	 */
	@Override
	public Object getValue(final int pos, final int dtype)
			throws Exception
	{
		// check specified columns
		if (this.specifiedTypes != null) {
			final Transformer ct = this.specifiedTypes.get(pos, dtype);
			// Only a real transformer is applied. Otherwise the delegate is asked with the
			// caller's dtype.
			if ((ct != null) && !Transformers.PASS_THROUGH.equals(ct)) {
				return (ct.transform(this.delegate.getValue(pos), this.limits));
			}
		}
		return (this.delegate.getValue(pos, dtype));
	}

	/**
	 * Returns the number of records in the entire result set.
	 *
	 * @return record count of the underlying result
	 */
	@Override
	public int getColumnCount() {
		return (this.delegate.getColumnCount());
	}

	/**
	 * Returns the number of rows affected by the executed query.
	 *
	 * @return count of records affected by query
	 */
	@Override
	public int getUpdateCount()
			throws Exception
	{
		return (this.delegate.getUpdateCount());
	}

	/**
	 * Delegate the given handler to the base result set.
	 *
	 * @param hndl result handler
	 */
	@Override
	public void setHandler(final ResultHandler hndl) {
		// delegate to result base
		this.delegate.setHandler(hndl);
	}

	/**
	 * Retrieves the column override with the given name, ignoring case.
	 *
	 * @param ct column name
	 * @return column override or null
	 */
	private ColumnOverride findOverride(final String ct) {
		if (this.overrideList != null) {
			for (final ColumnOverride at : this.overrideList) {
				if (StringUtils.equalsIgnoreCase(ct, at.columnName)) {
					return (at);
				}
			}
		}
		return (null);
	}

	/**
	 * Returns the instance's type formatter factory.
	 *
	 * @return type formatter factory
	 */
	private TypeFormatter getTypeFactory() {
		if (this.typeFactory == null) {
			// Created on first use and reused for every later transformer.
			this.typeFactory = TypeFormatter.Factory.create();
		}
		return (this.typeFactory);
	}
}
