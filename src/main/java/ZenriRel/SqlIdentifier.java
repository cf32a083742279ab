/*
 * Holds a possibly qualified name (name, alias, value and a parts array) together with optional
 * links to a parent identifier, a subquery condition, a nested statement, a join kind, a pivot and
 * a TVF. Instances are created only by IdentifierBuilder.build, which fills parts and defaults
 * schema to value; the static factories and both nested builders end in that call. toSqlString
 * renders the name with optional quote characters. getRoot follows parent and nested-query links
 * to the identifier at their end, and the is/has predicates report which links are set.
 */
package ZenriRel;

import java.util.ArrayList;

public final class SqlIdentifier implements Duplicable, ApiMarker, ExpressionBuilder {
	/**
	 * Returned by both getName and getCatalog. When name or alias is non-null, toSqlString renders
	 * the parts array instead of value.
	 */
	private final String name;
	private final String alias;
	/**
	 * Also supplies the default for schema and always fills parts slot 2. ofName and the nested
	 * builders set it to the markers "____", "NESTED_JOIN" and "NESTED_QUERY".
	 */
	private final String value;
	/**
	 * After build this is null only when both schema and value were null, because build copies
	 * value into an unset schema.
	 */
	private final String schema;
	private final JoinCondition subQuery;
	private final SqlIdentifier parent;
	private final AbstractLoadStatement nestedQuery;
	private final JoinKind joinType;
	private final PivotClause pivot;
	private final ParsedQuery tvf;
	/**
	 * After build, slots 0, 1 and 2 always equal name, alias and value. toSqlString places any
	 * further slots ahead of these three.
	 */
	private final String[] parts;
	/**
	 * Starts at -1 and has no getter. The copy constructors carry it over, but clone does not pass
	 * it, so a clone gets -1.
	 */
	private int index;
	private Toggle toggle;
	private Duplicable copied;
	
	private SqlIdentifier(final IdentifierBuilder builder) {
		parts = builder.parts;
		name = builder.name;
		alias = builder.alias;
		value = builder.value;
		schema = builder.schema;
		pivot = builder.pivot;
		tvf = builder.tvf;
		subQuery = builder.subQuery;
		parent = builder.parent;
		nestedQuery = builder.nestedQuery;
		joinType = builder.joinType;
		index = builder.index;
		toggle = builder.toggle;
		copied = builder.copied;
	}
	
	/**
	 * Builds an identifier whose value is the "____" marker tested by isAnonymous and whose schema
	 * is the given string. isAliased is therefore true for any non-null s other than "____".
	 */
	public static SqlIdentifier ofName(final String s) {
		return new IdentifierBuilder("____").setSchema(s).build();
	}
	
	/**
	 * Deep-clones subQuery, parent, nestedQuery and copied, but shares pivot, tvf, toggle and the
	 * parts array itself. Name, alias and index are not passed: name and alias are rebuilt by
	 * StringUtils.k from null and the shared slots, and index falls back to -1. Because build
	 * writes into parts, the clone and this identifier end up holding the same array.
	 */
	public Object clone() {
		return new IdentifierBuilder(this.value)
			.setParts(parts)
			.setSchema(this.schema)
			.setSubQuery((this.subQuery != null) ? ((JoinCondition)this.subQuery.clone()) : null)
			.setParent((this.parent != null) ? ((SqlIdentifier)this.parent.clone()) : null)
			.setNestedQuery((this.nestedQuery != null) ? ((AbstractLoadStatement)this.nestedQuery.clone()) : null)
			.setJoinType(this.joinType)
			.setPivot(this.pivot)
			.setTvf(this.tvf)
			.setToggle(this.toggle)
			.setCopied((this.copied != null) ? ((Duplicable)this.copied.clone()) : null)
			.build();
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getAlias() {
		return this.alias;
	}
	
	public String getValue() {
		return this.value;
	}
	
	public String getDisplayName() {
		return this.value;
	}
	
	public String getSchema() {
		return this.schema;
	}
	
	public JoinCondition getSubQuery() {
		return this.subQuery;
	}
	
	public SqlIdentifier getParent() {
		return this.parent;
	}
	
	public AbstractLoadStatement getNestedQuery() {
		return this.nestedQuery;
	}
	
	public JoinKind getJoinType() {
		return this.joinType;
	}
	
	/**
	 * '\0' stands for no quote character, so this form renders without any quoting.
	 */
	public String toSqlString() {
		return this.toSqlString('\0');
	}
	
	public String toSqlString(final char c) {
		return this.toSqlString(c, c);
	}
	
	/**
	 * For name "c", alias "s", value "t" and quote '"', the list holds "c" (with its quotes), then
	 * "s", then "t", and the list is handed to StringUtils.a with ".".
	 */
	public String toSqlString(final char c1, final char c2) {
		if (this.name != null || this.alias != null) {
			final ArrayList list = new ArrayList();
			for (int i = 0; i < this.parts.length; ++i) {
				if (this.parts[i] != null) {
					final StringBuilder sb = new StringBuilder();
					// A part for which StringUtils.L holds still adds an entry, an empty string
					// without quotes, while a null part adds none.
					if (!StringUtils.L(this.parts[i])) {
						if (c1 != '\0') {
							sb.append(c1);
						}
						sb.append(this.parts[i]);
						if (c2 != '\0') {
							sb.append(c2);
						}
					}
					// parts past the first three are placed ahead of the base parts
					if (i < 3) {
						list.add(sb.toString());
					}
					else {
						// For parts {"c","s","t","x","y"}, the list grows to [c,s,t], then
						// [x,c,s,t], then [x,y,c,s,t]. A null among the first three slots shifts
						// these insert positions.
						list.add(i - 3, sb.toString());
					}
				}
			}
			return StringUtils.a(".", list);
		}
		// With both name and alias null, the parts array is ignored and only value is rendered.
		return this.toRawString(c1, c2);
	}
	
	private String toRawString(final char c1, final char c2) {
		if (c1 != '\0') {
			// c1 alone decides whether quoting happens; once it is set, c2 is appended as given.
			return c1 + this.value + c2;
		}
		return this.value;
	}
	
	/**
	 * Returns value unless IdentifierParser.a is false for it and schema is non-null, in which
	 * case schema is returned.
	 */
	public String getQualifiedName() {
		String s = this.getValue();
		if (!IdentifierParser.a(s) && this.schema != null) {
			s = this.schema;
		}
		return s;
	}
	
	public String[] getParts() {
		return this.parts;
	}
	
	/**
	 * Parent links take precedence; only an identifier without a parent looks at its nested
	 * query's table. The walk stops at the first identifier with neither link, which may be this
	 * one. For example, a NESTED_JOIN over P returns P's root.
	 */
	public SqlIdentifier getRoot() {
		if (this.parent != null) {
			return this.parent.getRoot();
		}
		if (this.nestedQuery != null) {
			final SqlIdentifier s = this.nestedQuery.getTable();
			if (s != null) {
				return s.getRoot();
			}
		}
		return this;
	}
	
	public PivotClause getPivot() {
		return this.pivot;
	}
	
	public ParsedQuery getTvf() {
		return this.tvf;
	}
	
	public Toggle getToggle() {
		return this.toggle;
	}
	
	public boolean hasNested() {
		return this.nestedQuery != null;
	}
	
	public boolean hasParent() {
		return this.parent != null;
	}
	
	public boolean hasJoinType() {
		return this.joinType != null;
	}
	
	public String getCatalog() {
		return this.name;
	}

	/**
	 * isNested tests subQuery, while isDerived tests nestedQuery.
	 */
	public boolean isNested() {
		return this.hasSubQuery();
	}

	public boolean isDerived() {
		return this.hasNested();
	}

	public boolean isTableFunction() {
		return this.tvf != null;
	}

	/**
	 * Pivot and tvf are not checked, so a pivoted or table-function identifier can still count as
	 * simple.
	 */
	public boolean isSimple() {
		return !this.hasNested() && !this.hasParent() && !this.hasSubQuery();
	}
	
	public boolean isAnonymous() {
		return StringUtils.p(this.value, "____");
	}
	
	public boolean hasSubQuery() {
		return this.getSubQuery() != null;
	}
	
	public boolean hasPivot() {
		return this.pivot != null;
	}
	
	/**
	 * Because build defaults schema to value, an identifier built with only a value gives false.
	 * Value "Account" with schema "a" gives true, and so does a null value with any non-null
	 * schema.
	 */
	public boolean isAliased() {
		return (this.getValue() == null && this.getSchema() != null) || (this.getValue() != null && this.getSchema() != null && !this.getValue().equals(this.getSchema()));
	}
	
	public void accept(final StatementVisitor statementVisitor) throws Exception {
		statementVisitor.a(this);
	}
	
	public static IdentifierBuilder builderFor(final String s) {
		return new IdentifierBuilder(s);
	}
	
	public static IdentifierBuilder copyBuilder(final SqlIdentifier sqlIdentifier) {
		return new IdentifierBuilder(sqlIdentifier);
	}
	
	/**
	 * Works like copyBuilder, except that the toggle is replaced by the given one, even when that
	 * is null.
	 */
	public static IdentifierBuilder copyBuilderWithToggle(final SqlIdentifier sqlIdentifier, final Toggle toggle) {
		return new IdentifierBuilder(sqlIdentifier, toggle);
	}
	
	public static IdentifierBuilder builderWithParts(final String s1, final String s2, final String s3) {
		return new IdentifierBuilder(s1, s2, s3);
	}
	
	public static NestedQueryBuilder nestedQueryBuilder(final AbstractLoadStatement abstractLoadStatement) {
		return new NestedQueryBuilder(abstractLoadStatement);
	}
	
	public static NestedJoinBuilder nestedJoinBuilder(final SqlIdentifier sqlIdentifier) {
		return new NestedJoinBuilder(sqlIdentifier);
	}
	
	/**
	 * Produces an identifier with value "NESTED_JOIN" whose parent is the given identifier.
	 * Without setSchema, build falls back to "NESTED_JOIN" as the schema.
	 */
	public static final class NestedJoinBuilder {
		private String schema;
		private final SqlIdentifier parent;
		
		public NestedJoinBuilder(final SqlIdentifier parent) {
			this.schema = null;
			this.parent = parent;
		}
		
		public NestedJoinBuilder setSchema(final String schema) {
			this.schema = schema;
			return this;
		}
		
		public SqlIdentifier build() {
			return new IdentifierBuilder("NESTED_JOIN").setSchema(this.schema).setParent(this.parent).build();
		}
	}
	
	/**
	 * Produces an identifier with value "NESTED_QUERY" that carries the statement. Without
	 * setSchema, the schema becomes "NESTED_QUERY".
	 */
	public static final class NestedQueryBuilder {
		private String schema;
		private final AbstractLoadStatement nestedQuery;
		
		public NestedQueryBuilder(final AbstractLoadStatement nestedQuery) {
			this.schema = null;
			this.nestedQuery = nestedQuery;
		}
		
		public NestedQueryBuilder setSchema(final String schema) {
			this.schema = schema;
			return this;
		}
		
		public SqlIdentifier build() {
			return new IdentifierBuilder("NESTED_QUERY").setSchema(this.schema).setNestedQuery(this.nestedQuery).build();
		}
	}
	
	/**
	 * A mutable, chainable holder for every SqlIdentifier field; each setter returns this and
	 * index starts at -1.
	 */
	public static final class IdentifierBuilder {
		private String value;
		private String schema;
		private JoinKind joinType;
		private String name;
		private String alias;
		private JoinCondition subQuery;
		private SqlIdentifier parent;
		private AbstractLoadStatement nestedQuery;
		private PivotClause pivot;
		private ParsedQuery tvf;
		private String[] parts;
		private int index;
		private Toggle toggle;
		private Duplicable copied;
		
		public IdentifierBuilder(final String value) {
			this.schema = null;
			this.joinType = null;
			this.name = null;
			this.alias = null;
			this.subQuery = null;
			this.parent = null;
			this.nestedQuery = null;
			this.pivot = null;
			this.tvf = null;
			this.parts = null;
			this.index = -1;
			this.toggle = null;
			this.copied = null;
			this.value = value;
		}
		
		/**
		 * Stores name and alias directly; unless setParts is called later, build places them with
		 * value into a new three-slot parts array.
		 */
		public IdentifierBuilder(final String name, final String alias, final String value) {
			this.schema = null;
			this.joinType = null;
			this.name = null;
			this.alias = null;
			this.subQuery = null;
			this.parent = null;
			this.nestedQuery = null;
			this.pivot = null;
			this.tvf = null;
			this.parts = null;
			this.index = -1;
			this.toggle = null;
			this.copied = null;
			this.name = name;
			this.alias = alias;
			this.value = value;
		}
		
		/**
		 * Copies every field of the given identifier, including index and the parts array
		 * reference. A later build therefore writes into the array that identifier holds.
		 */
		public IdentifierBuilder(final SqlIdentifier sqlIdentifier) {
			this.schema = null;
			this.joinType = null;
			this.name = null;
			this.alias = null;
			this.subQuery = null;
			this.parent = null;
			this.nestedQuery = null;
			this.pivot = null;
			this.tvf = null;
			this.parts = null;
			this.index = -1;
			this.toggle = null;
			this.copied = null;
			this.value = sqlIdentifier.getValue();
			this.schema = sqlIdentifier.getSchema();
			this.joinType = sqlIdentifier.getJoinType();
			this.name = sqlIdentifier.getName();
			this.alias = sqlIdentifier.getAlias();
			this.subQuery = sqlIdentifier.getSubQuery();
			this.parent = sqlIdentifier.getParent();
			this.nestedQuery = sqlIdentifier.getNestedQuery();
			this.pivot = sqlIdentifier.getPivot();
			this.tvf = sqlIdentifier.getTvf();
			this.parts = sqlIdentifier.getParts();
			this.index = sqlIdentifier.index;
			this.toggle = sqlIdentifier.toggle;
			this.copied = sqlIdentifier.copied;
		}
		
		public IdentifierBuilder(final SqlIdentifier sqlIdentifier, final Toggle toggle) {
			this.schema = null;
			this.joinType = null;
			this.name = null;
			this.alias = null;
			this.subQuery = null;
			this.parent = null;
			this.nestedQuery = null;
			this.pivot = null;
			this.tvf = null;
			this.parts = null;
			this.index = -1;
			this.toggle = null;
			this.copied = null;
			this.value = sqlIdentifier.getValue();
			this.schema = sqlIdentifier.getSchema();
			this.joinType = sqlIdentifier.getJoinType();
			this.name = sqlIdentifier.getName();
			this.alias = sqlIdentifier.getAlias();
			this.subQuery = sqlIdentifier.getSubQuery();
			this.parent = sqlIdentifier.getParent();
			this.nestedQuery = sqlIdentifier.getNestedQuery();
			this.pivot = sqlIdentifier.getPivot();
			this.tvf = sqlIdentifier.getTvf();
			this.parts = sqlIdentifier.getParts();
			this.index = sqlIdentifier.index;
			this.copied = sqlIdentifier.copied;
			this.toggle = toggle;
		}
		
		public IdentifierBuilder setValue(final String value) {
			this.value = value;
			return this;
		}
		
		public IdentifierBuilder setSchema(final String schema) {
			this.schema = schema;
			return this;
		}
		
		public IdentifierBuilder setJoinType(final JoinKind joinType) {
			this.joinType = joinType;
			return this;
		}
		
		public IdentifierBuilder setName(final String name) {
			this.name = name;
			return this;
		}
		
		public IdentifierBuilder setAlias(final String alias) {
			this.alias = alias;
			return this;
		}
		
		public IdentifierBuilder setSubQuery(final JoinCondition subQuery) {
			this.subQuery = subQuery;
			return this;
		}
		
		public IdentifierBuilder setParent(final SqlIdentifier parent) {
			this.parent = parent;
			return this;
		}
		
		public IdentifierBuilder setNestedQuery(final AbstractLoadStatement nestedQuery) {
			this.nestedQuery = nestedQuery;
			return this;
		}
		
		public IdentifierBuilder setPivot(final PivotClause pivot) {
			this.pivot = pivot;
			return this;
		}
		
		public IdentifierBuilder setTvf(final ParsedQuery tvf) {
			this.tvf = tvf;
			return this;
		}
		
		public IdentifierBuilder setParts(final String[] parts) {
			this.parts = parts;
			return this;
		}
		
		public IdentifierBuilder setIndex(final int index) {
			this.index = index;
			return this;
		}
		
		public IdentifierBuilder setToggle(final Toggle toggle) {
			this.toggle = toggle;
			return this;
		}
		
		public IdentifierBuilder setCopied(final Duplicable copied) {
			this.copied = copied;
			return this;
		}
		
		/**
		 * Fills parts first, then schema. With supplied parts, slots 0 and 1 receive the
		 * StringUtils.k results for name and alias, and slot 2 is overwritten with value, all
		 * inside the caller's array, which needs at least three slots. Example: value "t" with no
		 * parts and no schema gives parts {null, null, "t"} and schema "t".
		 */
		public SqlIdentifier build() {
			if (this.parts == null) {
				this.parts = new String[] { this.name, this.alias, this.value };
			}
			else {
				this.name = StringUtils.k(this.name, this.parts[0]);
				final String[] parts = this.parts;
				final int n = 0;
				final String name = this.name;
				parts[n] = name;
				this.alias = StringUtils.k(this.alias, this.parts[1]);
				final String[] parts2 = this.parts;
				final int n2 = 1;
				final String alias = this.alias;
				parts2[n2] = alias;
				this.parts[2] = this.value;
			}
			if (this.schema == null) {
				this.schema = this.value;
			}
			return new SqlIdentifier(this);
		}
	}
}
