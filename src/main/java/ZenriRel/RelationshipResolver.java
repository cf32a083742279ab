/*
 * Turns a load statement's join conditions into an ordered list of JoinRelation entries, checking
 * each against lookup metadata and the LEFT/INNER rules of SOQL relationship queries. Inside
 * resolveJoins, buildRelationship picks the referencing side and createRelationship fills in names
 * and the parent. validateRelationship then assigns a role, may add virtual relations, and updates
 * childCount and mainSet. The first relation in the list fixes the main parent table and the join
 * type for all later ones. buildLookupMaps then indexes relations by table; every public getter
 * and buildSoqlFieldList call resolveJoins first, so callers need no set order.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

public class RelationshipResolver {

	private final BindOptions				context;
	private final ErrorHandler				errorHandler;
	private final AbstractLoadStatement		query;
	private final TableResolver				tableResolver;
	/**
	 * Relations in the order they were accepted, virtual ones from validation included; index 0
	 * supplies the main parent table and the join type every later relation must match.
	 */
	private final ArrayList<JoinRelation>	relations			= new ArrayList<JoinRelation>();

	/**
	 * Set by buildLookupMaps to the first direct root join; stays null when there is none.
	 */
	private JoinRelation					mainRelation;
	private boolean							resolved			= false;
	/**
	 * Once an INNER join takes the main child role this is true, and a later INNER join that
	 * neither shares the existing left table nor is referenced from the main table is rejected.
	 */
	private boolean							mainSet				= false;
	/**
	 * Counts relations given the CHILD_OF_MAIN role during validation, virtual ones included;
	 * later children must pass the shared-fieldPath or no-child-yet checks.
	 */
	private int								childCount			= 0;
	/**
	 * Both maps stay null until buildLookupMaps runs at the end of resolveJoins; main map keys
	 * come from root joins, child map keys from the right table of the other roles.
	 */
	private Hashtable<RelationInfo, JoinRelation>	mainRelationMap		= null;
	private Hashtable<RelationInfo, JoinRelation>	childRelationMap	= null;
	/**
	 * Passed through to every SalesforceQueryBase name and id lookup.
	 */
	private final boolean					strictMode;

	public RelationshipResolver(final BindOptions context, final AbstractLoadStatement query, final ErrorHandler errorHandler,
			final TableResolver tableResolver, final boolean isStrictMode) {
		this.context = context;
		strictMode = isStrictMode;
		this.query = query;
		this.errorHandler = errorHandler;
		this.tableResolver = tableResolver;
	}

	/**
	 * Resolve joins and check validity according to LEFT / INNER rules
	 */
	public void resolveJoins() throws ApiException3 {
		// The flag lets each getter call this first without rebuilding the relations.
		if (resolved) {
			return;
		}

		final CloneableList joins = query.getJoinConditions();
		final SqlIdentifier mainTable = query.getTable().getRoot();

		// Processing stops at the first rejected join: the error is recorded against that join,
		// later joins are not processed, and relations accepted so far are kept.
		for (final Iterator i = joins.iterator(); i.hasNext();) {
			final JoinCondition join = (JoinCondition) i.next();
			if (join.getCondition() == null) {
				errorHandler.recordPartial(join, ClauseType.Join, "No valid relationship was found for the join condition.");
				break;
			}
			// restrict max joins
			if (relations.size() == 39) {
				// Reached when 39 relations are already held, virtual ones included, before this
				// join is built.
				errorHandler.recordPartial(join, ClauseType.Join, "Salesforce SOQL supports maximum of 40 relationships per query.");
				break;
			}

			try {
				// buildRelationship returns null for a join it cannot map to a lookup relationship
				// or that fails validation.
				JoinRelation relation = buildRelationship(join, mainTable);
				// report error on invalid join construct
				if (relation == null) {
					errorHandler.recordPartial(join, ClauseType.Join, "No valid relationship was found for the join condition.");
					break;
				}

				// report duplicate joins
				if (relations.size() > 0 && !relation.isChildOfMain()) {
					// Children of main are exempt; an existing relation counts as a duplicate when
					// it is not a child of main and has the same non-blank relationship name, or
					// when both have the same non-blank qualified name, case ignored.
					for (JoinRelation like : relations) {
						if ((like.isChildOfMain() || Strings.isBlank(like.relationshipName)
								|| !Strings.equalsIgnoreCase(like.relationshipName, relation.relationshipName))
								&& (Strings.isBlank(like.qualifiedName) || !Strings.equalsIgnoreCase(like.qualifiedName, relation.qualifiedName))) {
							continue;
						}
						errorHandler.recordPartial(join, ClauseType.Join, "No valid relationship was found for the join condition.");
						break;
					}
				}
				relations.add(relation);
			} catch (Exception e) {
				// Any exception, such as one from JoinType.valueOf or a failed metadata lookup,
				// becomes a recorded error carrying its stack trace and ends processing.
				errorHandler.recordPartial(join, ClauseType.Join, Strings.stackTrace(e));
				break;
			}
		}
		// buildLookupMaps returns early once resolved is true, so it has to run before the flag is
		// set.
		buildLookupMaps();
		resolved = true;
	}

	private JoinRelation buildRelationship(final JoinCondition join, final SqlIdentifier mainTable) throws ApiException3 {
		// Maps the statement's join type onto JoinType by constant name; a type with no same-named
		// constant throws, which resolveJoins records.
		final JoinType joinType = JoinType.valueOf(join.getType().name());
		final Expression condition = join.getCondition();

		// validate join type
		if (joinType != JoinType.INNER && joinType != JoinType.LEFT) {
			return null;
		}
		// validate operator
		if (!(condition instanceof EqualityCondition)) {
			return null;
		}

		final EqualityCondition equality = (EqualityCondition) condition;
		if (equality.getOperator() != FilterOperator.EQUAL) {
			return null;
		}
		// only process column comparison condition
		if (!(equality.getLeft() instanceof FieldExpression) || !(equality.getRight() instanceof FieldExpression)) {
			return null;
		}
		// no nested identifiers allowed on either side
		final FieldExpression leftField = (FieldExpression) equality.getLeft();
		final FieldExpression rightField = (FieldExpression) equality.getRight();
		if (leftField.getTable().hasNested() || rightField.getTable().hasNested()) {
			return null;
		}

		final String leftName = leftField.getTable().getValue();
		final String rightName = rightField.getTable().getValue();
		final String leftSchema = leftField.getTable().getSchema();
		final String rightSchema = rightField.getTable().getSchema();

		// get actual field metadata
		final FieldMetadata leftColumn = ConfigParser.describe(context, leftName).getField(leftField.getColumnName());
		// Both sides are described so each column can be tested as a lookup to the other table.
		// The left side is tried first and wins when both qualify, and the referencing side is
		// always passed to createRelationship as left.
		final FieldMetadata rightColumn = ConfigParser.describe(context, rightName).getField(rightField.getColumnName());

		// should be lookup foreign key relationship
		if (isMatchingReference(leftColumn, rightName, rightColumn.getTypeName())) {
			return createRelationship(equality, joinType, leftName, leftSchema, leftColumn, rightName, rightSchema, rightColumn, mainTable.getValue(),
					mainTable.getSchema(), true);

		} else if (isMatchingReference(rightColumn, leftName, leftColumn.getTypeName())) {
			return createRelationship(equality, joinType, rightName, rightSchema, rightColumn, leftName, leftSchema, leftColumn, mainTable.getValue(),
					mainTable.getSchema(), true);
		}
		return null;
	}

	private JoinRelation createRelationship(final EqualityCondition equality, final JoinType joinType, final String leftName, final String leftSchema,
			final FieldMetadata leftColumn, final String rightName, final String rightSchema, final FieldMetadata rightColumn, final String mainName,
			final String mainSchema, final boolean validate) throws ApiException3 {

		// The parent is the first relation's parent once one exists, otherwise the statement's
		// main table.
		JoinRelation relation = new JoinRelation();
		relation.setJoinType(joinType);
		relation.parentRelation = resolveTable(mainName, mainSchema);
		relation.leftRelation = tableResolver.resolve(leftName, leftSchema);
		relation.rightRelation = tableResolver.resolve(rightName, rightSchema);
		// Relationship name and polymorphism both come from the referencing column's metadata;
		// isPolymorphic defaults to false when missing.
		relation.relationshipName = leftColumn.resolve("relationshipname");
		relation.polymorphic = Strings.toBoolean(leftColumn.resolve("isPolymorphic"), false);
		// A fieldPath is only looked up for non-INNER joins whose referenced table is the main
		// table by name, case ignored; otherwise it is empty. The lookup throws when no child
		// relationship matches.
		relation.fieldPath = (joinType != JoinType.INNER && Strings.equalsIgnoreCase(rightName, mainName))
				? findChildRelationshipName(rightColumn, leftName, leftColumn.getTypeName()) : "";
		relation.condition = equality;
		relation.relationField = leftColumn;
		// With validate false the relation comes back unchecked and never null. Validation may
		// change its role, parent and qualified name, and may add virtual relations to the list
		// before this one is added.
		return validate ? (validateRelationship(relation) ? relation : null) : relation;
	}

	/**
	 * Decides whether a relation may join the list and, as it goes, sets its role, parent and
	 * qualified name. It may also add virtual relations, rewrite earlier ones through
	 * propagateParent, and change childCount or mainSet. Any join type other than INNER or LEFT is
	 * rejected.
	 */
	private boolean validateRelationship(final JoinRelation join) throws ApiException3 {
		final JoinType joinType = join.getJoinType();
		final RelationInfo leftTable = join.leftRelation;
		final RelationInfo rightTable = join.rightRelation;

		// check for mismatched join types
		if (relations.size() > 0 && joinType != relations.get(0).getJoinType()) {
			// Every relation must use the first relation's join type, so INNER and LEFT joins
			// cannot be mixed in one statement.
			return false;
		}

		// process INNER JOIN
		if (joinType == JoinType.INNER) {
			// inner joins cannot support polymorphic relationship
			if (join.polymorphic) {
				return false;
			}
			// first main relation
			if (relations.size() == 0) {
				// main will always be the left relation
				join.parentRelation = leftTable;
				// Its left table is now the parent that resolveTable hands to every later
				// relation.
				join.setRole(JoinRelation.Role.IS_MAIN);
				return true;
			}
			// all tables have to be part of the same parent
			boolean sameParent = true;
			// Accepted as is when every existing relation has the same left table as this one.
			for (JoinRelation like : relations) {
				if (!like.leftRelation.matches(leftTable)) {
					sameParent = false;
					break;
				}
			}
			if (sameParent) {
				return true;
			}
			// one of the tables has to be equal to the main parent table
			final String mainTable = resolveTable("", "").getTableName();
			// The list is not empty here, so resolveTable above returned the first relation's
			// parent and its empty arguments were never used.
			final DescribeResult mainDescribe = ConfigParser.describe(context, mainTable);

			// Looks in the main table's metadata for a field that references this join's left
			// table.
			FieldMetadata leftColumn = findMatchingDescribe(leftTable.getTableName(),
					SalesforceQueryBase.getIdFieldName(strictMode, context, leftTable.getTableName()), mainDescribe);
			if (leftColumn != null) {
				// no other table can be allowed to join to right table apart from main
				boolean leftMain = false;
				// leftMain records whether an existing relation already has this left table as its
				// right side.
				for (JoinRelation like : relations) {
					if (like.rightRelation.matches(leftTable)) {
						leftMain = true;
					}
				}

				// bi-directional relation
				if (!leftMain && findMatchingDescribe(rightTable.getTableName(),
						SalesforceQueryBase.getIdFieldName(strictMode, context, rightTable.getTableName()), mainDescribe) != null) {
					// Rejected when the left table is not yet a right side elsewhere and main also
					// references the right table, since the join would then link main in both
					// directions.
					return false;
				}

				// parent could be set multiple times for this case
				join.parentRelation = relations.get(0).parentRelation;
				join.setRole(JoinRelation.Role.PARENT_OF_MAIN);
				// For example, a main field with relationship name Account and a join relationship
				// name Owner give the qualified name Account.Owner.
				join.qualifiedName = leftColumn.resolve("relationshipname") + "." + join.relationshipName;
				return true;
			} else if (mainSet) {
				return false;
			} else {
				// first main child table
				if (rightTable.matches(join.parentRelation)) {
					// Accepted as main only when its right table is the current parent; earlier
					// relations are re-parented under the new left table first.
					mainSet = true;
					propagateParent(join.relationshipName, leftTable);
					join.parentRelation = leftTable;
					join.setRole(JoinRelation.Role.IS_MAIN);
					return true;
				}
				return false;
			}
		}

		// process LEFT JOIN
		if (joinType == JoinType.LEFT) {
			// Non-direct LEFT joins are attached either as a child of the parent table or as
			// reached through a field on the parent; direct ones skip to the checks further down.
			final boolean directJoin = join.isDirectJoin();
			// process left join with no parent to child relation
			if (!directJoin) {
				// polymorphic relationships are not allowed here
				if (join.polymorphic) {
					return false;
				}
				String parentTableName = join.parentRelation.getTableName();
				String parentTableAlias = join.parentRelation.getAlias();
				final DescribeResult leftDescribe = ConfigParser.describe(context, leftTable.getTableName());
				final DescribeResult parentDescribe = ConfigParser.describe(context, parentTableName);

				// direct child semantic
				FieldMetadata leftColumn = findMatchingDescribe(parentTableName, SalesforceQueryBase.findIdFieldName(strictMode, parentDescribe), leftDescribe);
				// Child case: the left table has a field referencing the parent table's id field.
				if (leftColumn != null) {
					// check for duplicates
					JoinRelation mainJoin = null;
					// Looks for an existing child-of-main relation on the same left table; the
					// last match wins.
					for (JoinRelation like : relations) {
						if (like.isChildOfMain() && like.leftRelation.matches(leftTable)) {
							mainJoin = like;
						}
					}

					// add missing main parent join
					if (mainJoin == null) {
						// Without one, a virtual child relation from the left table to the
						// parent's id field is added first, but only while no child has been
						// counted; it takes the CHILD_OF_MAIN role and increments childCount.
						if (childCount > 0) {
							return false;
						}

						EqualityCondition virtualJoin = join.condition;
						final JoinRelation virtualMain = createRelationship(virtualJoin, joinType, leftTable.getTableName(), leftTable.getAlias(), leftColumn,
								parentTableName, join.parentRelation.getTableName(),
								parentDescribe.getField(SalesforceQueryBase.findIdFieldName(strictMode, parentDescribe)), parentTableName, parentTableAlias,
								false);

						if (virtualMain != null) {
							virtualMain.setRole(JoinRelation.Role.CHILD_OF_MAIN);
							relations.add(virtualMain);
							++childCount;
						}
					}

					join.setRole(JoinRelation.Role.CHILD_OF_MAIN);
					// The qualified name is the left table's prefix, a dot, and this relationship
					// name.
					join.qualifiedName = leftTable.getPrefix() + "." + join.relationshipName;
					return true;
				}

				// indirect parent semantic
				FieldMetadata rightColumn = findMatchingDescribe(leftTable.getTableName(), SalesforceQueryBase.findIdFieldName(strictMode, leftDescribe),
						parentDescribe);
				// Parent case: the parent table has a field referencing the left table's id field.
				if (rightColumn != null) {

					// check for duplicates
					JoinRelation joint = null;
					for (JoinRelation like : relations) {
						if (like.isParentOfMain() && like.rightRelation.matches(leftTable)) {
							joint = like;
						}
					}

					// add missing join
					if (joint == null) {
						// When no existing PARENT_OF_MAIN relation reaches the left table, a
						// virtual one is added from the parent's referencing field with no
						// right-side column. The qualified-name prefix then comes from that
						// field's relationship name, otherwise from the existing relation's name.
						final JoinRelation virtualJoin = createRelationship(join.condition, joinType, parentTableName,
								join.parentRelation.getTableName(), rightColumn, leftTable.getTableName(), leftTable.getAlias(), null, parentTableName,
								parentTableAlias, false);
						relations.add(virtualJoin);
					}

					join.setRole(JoinRelation.Role.PARENT_OF_MAIN);
					join.qualifiedName = ((joint == null) ? rightColumn.resolve("relationshipname") : joint.relationshipName) + "." + join.relationshipName;
					return true;
				}

				return false;
			}

			// process left join with parent to child relation joins
			if (join.polymorphic && !join.isChildOfMain()) {
				// Direct LEFT joins may be polymorphic only as children of main.
				return false;
			}

			if (join.isChildOfMain()) {
				// further children of main need a shared parent field
				if (childCount > 0 && !hasSameParentField(join)) {
					return false;
				}
				// childCount rises after the check, so the first direct child is accepted without
				// a shared fieldPath.
				join.setRole(JoinRelation.Role.CHILD_OF_MAIN);
				++childCount;
			} else if (join.isMain()) {
				join.setRole(JoinRelation.Role.IS_MAIN);
			}
			return true;
		}
		return false;
	}

	private boolean hasSameParentField(final JoinRelation join) {
		for (JoinRelation like : relations) {
			// check for parent field
			if (Strings.equalsIgnoreCase(like.fieldPath, join.fieldPath)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs when an INNER join becomes main. Each earlier relation whose parent is not the new left
	 * table becomes PARENT_OF_MAIN, gets the new relationship name as its qualified-name prefix,
	 * and is re-parented to that table.
	 */
	private void propagateParent(final String relationshipName, final RelationInfo leftTable) {
		for (JoinRelation like : relations) {
			if (!like.parentRelation.matches(leftTable)) {
				like.setRole(JoinRelation.Role.PARENT_OF_MAIN);
				like.qualifiedName = relationshipName + "." + like.relationshipName;
				like.parentRelation = leftTable;
			}
		}
	}

	/**
	 * Reads child tables, their related fields and relationship names as parallel comma lists from
	 * the referenced column. It takes the name at a position where both table and field match, a
	 * later match overriding an earlier one. For example, tables A,B, fields x,y and names r1,r2
	 * give r2 for table B and field y. No match throws a relationship error.
	 */
	private String findChildRelationshipName(final FieldMetadata rightColumn, final String leftName, final String typeName) throws ApiException3 {
		String fieldName = SalesforceQueryBase.resolveFieldName(strictMode, context, leftName, typeName);
		final String objectApiName = SalesforceQueryBase.getObjectInternalName(strictMode, context, leftName);
		String relationshipName = "";
		final String[] relationshipChildTables = Strings.split(rightColumn.resolve("childtables"), ",");
		final String[] relationshipChildFields = Strings.split(rightColumn.resolve("childtablerelatedfields"), ",");

		for (int i = 0; i < relationshipChildTables.length; i++) {
			if (Strings.equalsIgnoreCase(objectApiName, relationshipChildTables[i]) && Strings.equalsIgnoreCase(fieldName, relationshipChildFields[i])) {
				String[] parsedRelationNames = Strings.split(rightColumn.resolve("relationshipnames"), ",");
				relationshipName = parsedRelationNames[i];
			}
		}
		if (Strings.isBlank(relationshipName)) {
			throw SoqlErrors.relationshipError("Invalid SOQL relationship detected. Cause: {0}.",
					"Could not find valid Parent To Child relationship for " + rightColumn.getPath() + "," + objectApiName + " tables!");
		}
		return relationshipName;
	}

	/**
	 * Once any relation exists the arguments are ignored and the first relation's parent is
	 * returned, so the statement keeps a single parent.
	 */
	private RelationInfo resolveTable(final String tableName, final String schema) throws ApiException3 {
		if (relations.size() > 0) {
			return relations.get(0).parentRelation;
		} else {
			return tableResolver.resolve(tableName, schema);
		}
	}

	/**
	 * Checks if the given column is lookup relationship to the specified
	 * relatedTable
	 */
	private boolean isMatchingReference(final FieldMetadata column, final String relatedTableName, final String referenceTo) throws ApiException3 {
		// referenceTo is resolved against relatedTableName and must come out as the id field,
		// otherwise there is no match. Polymorphic or name-pointing columns match when any entry
		// of their comma-separated referenceto equals the related object's internal name. Other
		// columns need an exact referenceto match plus a non-blank relationshipName.
		final String fieldName = SalesforceQueryBase.resolveFieldName(strictMode, context, relatedTableName, referenceTo);
		final String objectApiName = SalesforceQueryBase.getObjectInternalName(strictMode, context, relatedTableName);
		if (!Strings.equalsIgnoreCase(fieldName, "id")) {
			return false;
		}
		if (Strings.toBoolean(column.resolve("isPolymorphic"), false) || Strings.toBoolean(column.resolve("other:namepointing"), false)) {
			// polymorphic lookups may reference several objects
			final String[] refs = Strings.split(column.resolve("referenceto"), ",");
			for (String ref : refs) {
				if (Strings.equalsIgnoreCase(ref, objectApiName)) {
					return true;
				}
			}
			return false;
		} else {
			return Strings.equalsIgnoreCase(column.resolve("referenceto"), objectApiName)
					&& !Strings.isBlank(column.resolve("relationshipName"));
		}
	}

	/**
	 * Each relation adds up to two entries: one per distinct parent table and alias, keyed by
	 * their normalized concatenation and written as prefix=alias, and one for the relation itself.
	 * The first entry for a key wins. Values are joined with commas in the order
	 * Strings.sortedKeys gives, so entries Account=a and Owner=o become Account=a,Owner=o when
	 * sorted that way.
	 */
	public String buildSoqlFieldList() throws ApiException3 {
		resolveJoins();
		final HashMap<String, String> fields = new HashMap<String, String>();
		for (JoinRelation relation : relations) {
			final String tableName = relation.parentRelation.getTableName();
			final String tableAlias = relation.parentRelation.getAlias();
			final String mapKey = Strings.normalizeKey(tableName + tableAlias);
			// add parent entry
			if (!fields.containsKey(mapKey)) {
				fields.put(mapKey, relation.parentRelation.getPrefix() + "=" + tableAlias);
			}

			if (relation.isDirectJoin()) {
				// Direct children of main are keyed by fieldPath and record the left table's name
				// and alias joined by ||; direct joins that are neither child nor main add only
				// the parent entry.
				if (relation.isChildOfMain()) {
					final String key = relation.fieldPath;
					if (!fields.containsKey(key)) {
						fields.put(key, key + "=" + relation.leftRelation.getTableName() + "||" + relation.leftRelation.getAlias());
					}
					continue;
				} else if (relation.isMain()) {
					final String key = relation.relationshipName;
					if (!fields.containsKey(key)) {
						fields.put(key, key + "=" + relation.rightRelation.getAlias());
					}
				}
			} else {
				// Non-direct relations are keyed by relationship name and point at the right
				// table's alias.
				final String key = relation.relationshipName;
				if (!fields.containsKey(key)) {
					fields.put(key, key + "=" + relation.rightRelation.getAlias());
				}
			}
		}

		// now sort fields map
		final StringBuilder fieldBlob = new StringBuilder();
		final Iterator<String> itm = Strings.sortedKeys(fields, true).iterator();
		while (itm.hasNext()) {
			if (fieldBlob.length() > 0) {
				fieldBlob.append(",");
			}
			fieldBlob.append(fields.get(itm.next()));
		}
		return fieldBlob.toString();
	}

	/**
	 * Returns the first field, in the describe's field order, that references tableName, with
	 * relatedTableName (callers pass an id field name) as the reference to resolve; null when none
	 * does.
	 */
	private FieldMetadata findMatchingDescribe(final String tableName, final String relatedTableName, final DescribeResult leftDescribe) throws ApiException3 {
		for (FieldMetadata column : leftDescribe.getFields()) {
			if (isMatchingReference(column, tableName, relatedTableName)) {
				return column;
			}
		}
		return null;
	}

	public RelationInfo getMainTable() throws ApiException3 {
		resolveJoins();
		// Null when no relation was accepted.
		return relations.size() > 0 ? relations.get(0).parentRelation : null;
	}

	public JoinType getJoinType() throws ApiException3 {
		resolveJoins();
		// NONE when no relation was accepted.
		return relations.size() > 0 ? relations.get(0).getJoinType() : JoinType.NONE;
	}

	public int getChildCount() throws ApiException3 {
		resolveJoins();
		return childCount;
	}

	/**
	 * The count includes virtual relations added during validation, so it can exceed the number of
	 * join conditions.
	 */
	public int getJoinCount() throws ApiException3 {
		resolveJoins();
		return relations.size();
	}

	public int getRelationCount() throws ApiException3 {
		resolveJoins();
		return relations.size();
	}

	/**
	 * Keyed by the left and right tables of root joins; null when the table has no entry.
	 */
	public JoinRelation getMainRelationByTable(final RelationInfo tableRelation) throws ApiException3 {
		resolveJoins();
		return (JoinRelation) mainRelationMap.get(tableRelation);
	}

	/**
	 * Keyed by the right table of parent-of-main, main and other relations; a later relation on
	 * the same table replaces an earlier one.
	 */
	public JoinRelation getChildRelationByTable(final RelationInfo tableRelation) throws ApiException3 {
		resolveJoins();
		return (JoinRelation) childRelationMap.get(tableRelation);
	}

	public boolean isMainTable(final RelationInfo table) throws ApiException3 {
		resolveJoins();
		return getMainTable().matches(table);
	}

	public JoinRelation getMainRelation() throws ApiException3 {
		resolveJoins();
		return mainRelation;
	}

	/**
	 * Root joins fill the main map. A direct one maps its left table, keeping the first per table,
	 * and becomes mainRelation if none is set; a later direct root join with a different left
	 * table throws. A root join's right table is also mapped unless it matches the parent or is
	 * already present.
	 */
	private void buildLookupMaps() throws ApiException3 {
		if (resolved) {
			return;
		}
		// build lookup maps
		if (mainRelationMap == null) {
			mainRelationMap = new Hashtable<RelationInfo, JoinRelation>();
			childRelationMap = new Hashtable<RelationInfo, JoinRelation>();
			for (JoinRelation join : relations) {
				if (join.isRootJoin()) {
					// process root join
					if (join.isDirectJoin()) {
						if (!mainRelationMap.containsKey(join.leftRelation)) {
							mainRelationMap.put(join.leftRelation, join);
						}
						if (mainRelation == null) {
							mainRelation = join;
						} else if (!mainRelation.leftRelation.matches(join.leftRelation)) {
							throw SoqlErrors.relationshipError("Invalid SOQL relationship detected. Cause: {0}.",
									"Only one parent-to-child relationship is allowed when executing joins!");
						}
					}
					if (!join.rightRelation.matches(join.parentRelation) && !mainRelationMap.containsKey(join.rightRelation)) {
						mainRelationMap.put(join.rightRelation, join);
					}
				} else if (join.isParentOfMain()) {
					childRelationMap.put(join.rightRelation, join);
				} else if (join.isMain()) {
					childRelationMap.put(join.rightRelation, join);
				} else if (join.isOther()) {
					childRelationMap.put(join.rightRelation, join);
				}
			}
		}
	}
}
