/*
 * Parses a SOQL SELECT into a SoqlSelect tree, checks its objects, relationships and fields
 * against Salesforce metadata, lists the result columns, and rewrites the query text with bound
 * parameter values. parseQuery tokenizes and builds the tree, including nested subqueries and
 * TYPEOF blocks. describeColumns then rebuilds the shared schemaCache, resolves FROM bindings and
 * validates fields through describeObject, and flattens the select list into ColumnRef entries.
 * bindParameters reads that cache and the stored metadata provider, so it must run after
 * describeColumns on the same statement.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Keeps per-call state in fields, so one instance should not be used for two queries at once.
 */
public class SoqlQueryParser {
	/**
	 * An unquoted identifier in this list is never taken as an alias by isAliasToken.
	 */
	private static final String[] reservedWords = new String[] {
		"AND", "ASC", "DESC", "EXCLUDES", "FIRST", "FROM", "GROUP", "HAVING",
		"IN", "INCLUDES", "LAST", "LIKE", "LIMIT", "NOT", "NULL", "NULLS",
		"OR", "SELECT", "WHERE", "WITH", "TYPEOF"
	};

	/**
	 * Numbers unaliased expression columns such as expr0 and expr1; describeColumns resets it to
	 * zero before each build.
	 */
	private int exprCounter;
	/**
	 * Maps normalized object names to their descriptions so each object is described once per
	 * describeColumns call; only describeColumns assigns it, and bindParameters reads it.
	 */
	private HashMap<String, ObjectDescription> schemaCache;
	/**
	 * Set by describeColumns and passed to ValueWriter so parameter values can be written with
	 * object metadata.
	 */
	private SalesforceMetadataProvider describer;

	/**
	 * Parses only the projection and FROM bindings in detail; any failure is rethrown through
	 * ErrorFactory2 with a schema message.
	 */
	public SoqlSelect parseQuery(final String sql) throws ParseException {
		SoqlTokenReader idSource = new SoqlTokenReader(sql);

		try {
			return parseSelect(idSource, false);
		} catch (Exception ex) {
			throw ErrorFactory2.wrapWithMessage(ex, "Unable to determine schema from input SOQL.");
		}
	}

	/**
	 * Rebuilds the query token by token, copying the text between tokens unchanged and replacing
	 * each parameter marker with its written value and each bare * with an explicit field list.
	 */
	public String bindParameters(final String sql,
			final SoqlSelect stmt,
			final ParameterList params,
			final ConnectionContext ctx)
			throws ParseException {
		boolean paramsFound = false;

		// A quick scan: if no '@', '?' or '*' appears anywhere and the query is not query-all,
		// nothing can need rewriting and the original string is returned.
		for (int pos = 0; pos < sql.length(); pos++) {
			char test = sql.charAt(pos);

			paramsFound = test == '@' || test == '?' || test == '*';
			if (paramsFound) {
				break;
			}
		}

		if (!paramsFound && !isQueryAll(stmt)) {
			return sql;
		}

		int paramIndex = 1;
		// The default-binding object is used only to expand a bare wildcard.
		ObjectDescription root = schemaCache.get(StringUtils.normalize(stmt.getDefaultBindingName()));
		HashMap<String, Parameter> idxLookup = new HashMap<>();

		if (params != null) {
			for (Parameter prm : params) {
				// Keys are normalized the same way as the marker text below, so lookups match
				// regardless of how the name was written.
				idxLookup.put(StringUtils.normalize(prm.getText()), prm);
			}
		}

		ValueWriter vWriter = new ValueWriter(stmt, schemaCache, describer, ctx);
		StringBuilder bindedQuery = new StringBuilder();

		try {
			SoqlTokenReader idSource = new SoqlTokenReader(sql);

			while (!idSource.atEnd()) {
				// The offset before the token, so the slice copied later also keeps any whitespace
				// between the previous token and this one.
				int lastSize = idSource.getPosition();
				Token tk = idSource.nextRecord();
				int tkEnd = idSource.getPosition();
				boolean isTrueWildcard = !tk.quoted && tk.matches("*");

				// For an identifier such as Account_QueryAll, moving tkEnd back nine characters
				// makes the copy stop at Account, removing the suffix from the rewritten text.
				if (tk.type == TokenType.Identifier
						&& !StringUtils.isBlank(tk.text)
						&& StringUtils.normalize(tk.text).endsWith("_queryall")) {
					tkEnd -= "_queryall".length();
				}

				if (tk.type == TokenType.Parameter || isTrueWildcard) {
					if (isTrueWildcard) {
						// The wildcard and its leading gap are not copied; a single space and an
						// Object.Field list take their place, giving, for example, SELECT
						// Account.Id, Account.Name FROM Account.
						vWriter.reset();
						bindedQuery.append(" ");
						boolean firstName = true;

						for (String fieldName : StringUtils.sortedKeys(root.columns, true)) {
							if (!firstName) {
								bindedQuery.append(", ");
							}

							firstName = false;
							bindedQuery.append(root.name).append(".").append(root.columns.get(fieldName).name);
						}
					} else {
						String text;

						// Positional markers are numbered from 1 and keep their @, so the second ?
						// is looked up as @p2. Named markers drop the @, so @acct is looked up as
						// acct.
						if (tk.matches("?")) {
							text = "@p" + paramIndex;
							paramIndex++;
						} else if (tk.text.startsWith("@")) {
							text = tk.text.substring(1);
						} else {
							// parameter without @ prefix
							text = tk.text;
						}

						// Parameter tokens skip the suffix trim, so tkEnd is still the real end of
						// the marker. The error reports a 1-based position.
						int startPos = tkEnd - tk.text.length();
						text = StringUtils.normalize(text);

						// Every marker needs a matching parameter; an unknown name or a null
						// params list fails the whole rewrite.
						if (!idxLookup.containsKey(text)) {
							throw SoqlErrors.error("Could not bind parameter {0} at {1}.", text, startPos + 1);
						}

						// Copies up to the start of the marker only, so the written value replaces
						// the marker text.
						bindedQuery.append(sql, lastSize, startPos);
						Parameter prm = idxLookup.get(text);

						vWriter.appendValue(prm, bindedQuery);
					}
				} else {
					bindedQuery.append(sql, lastSize, tkEnd);
					// Ordinary tokens are passed to the writer, which receives the query's tokens
					// in order.
					vWriter.addValue((SoqlToken) tk);
				}
			}
		} catch (Exception ex) {
			throw ErrorFactory2.wrapWithMessage(ex, "Unable to build SOQL parameters.");
		}

		return bindedQuery.toString();
	}

	/**
	 * Starts a fresh cache, so metadata is described again for each statement. Resolution and
	 * column building fail separately, each wrapped with the same message.
	 */
	public ArrayList<ColumnRef> describeColumns(final SoqlSelect stmt, final SalesforceMetadataProvider client) throws ParseException {
		schemaCache = new HashMap<>();
		describer = client;	// Kept for parameter binding

		try {
			resolveObjects(stmt, client);
		} catch (Exception ex) {
			throw ErrorFactory2.wrapWithMessage(ex, "Unable to determine schema from input SOQL.");
		}

		exprCounter = 0;
		ArrayList<ColumnRef> colRefs = new ArrayList<>();

		try {
			buildColumns(stmt, null, colRefs);
		} catch (Exception ex) {
			throw ErrorFactory2.wrapWithMessage(ex, "Unable to determine schema from input SOQL.");
		}

		return colRefs;
	}

	public boolean isQueryAll(final SoqlSelect stmt) {
		// Only the first FROM entry decides; a statement with no FROM entries is not query-all.
		return stmt.fromClauses.size() > 0 && stmt.fromClauses.get(0).queryAll;
	}

	/**
	 * Reads the select list up to FROM, then the FROM bindings. The rest of the statement is
	 * scanned only for GROUP, ORDER and LIMIT. For a subquery it stops at the parenthesis that
	 * closes it.
	 */
	private SoqlSelect parseSelect(final SoqlTokenReader idSource, final boolean isSubquery) throws Exception {
		boolean haveFrom = false;
		SoqlSelect statement = new SoqlSelect();
		idSource.expect("SELECT");

		while (!idSource.atEnd() && !haveFrom) {
			Token token = idSource.nextRecord();

			// A parenthesis in the select list starts a child subquery, parsed recursively and
			// linked to this statement through parent.
			if (token.type == TokenType.Open) {
				SoqlSelect typeSubquery = parseSelect(idSource, true);

				typeSubquery.parent = statement;
				statement.subQueries.add(typeSubquery);
				statement.selectList.add(typeSubquery);
			} else if (token.type == TokenType.Keyword && token.matches("FROM")) {
				haveFrom = true;
			} else if (token.type == TokenType.Identifier || token.type == TokenType.Keyword) {
				String identifier = token.text;

				// Special cases: TYPEOF and wildcard
				if (identifier.equalsIgnoreCase("TYPEOF")) {
					token = idSource.nextRecord();
					if (!isNameToken(token)) {
						throw SoqlErrors.error("Invalid SOQL detected. Cause: {0}.", "Expected identifier after TYPEOF.");
					}

					GroupByClause tgc = new GroupByClause(token.text);
					idSource.expect("WHEN");
					parseTypeofClause(idSource, tgc);

					statement.selectList.add(tgc);
					statement.groupBy.add(tgc);
				} else if (identifier.equals("*")) {
					ArrayList<String> path = new ArrayList<>();
					path.add("*");

					FieldPath fp = new FieldPath(path, null);
					statement.filterFields.add(fp);
					statement.selectList.add(fp);
				} else {
					Token next = idSource.peekRecord();

					// An identifier followed by "(" is a function call. Calls go into the orderBy
					// list, which resolveObjects and buildColumns later treat as the statement's
					// functions.
					if (next.type == TokenType.Open) {
						// Function call; skip the open parenthesis
						idSource.nextRecord();

						FunctionCall fc = parseFunctionCall(idSource, identifier, true);

						statement.orderBy.add(fc);
						statement.selectList.add(fc);
					} else {
						FieldPath fp = parseFieldPath(idSource, identifier, true, false);

						statement.filterFields.add(fp);
						statement.selectList.add(fp);
					}
				}
			} else {
				throw SoqlErrors.error("Unsupported projection column for SOQL query. Column: {0}", token.text);
			}

			// Commas carry no meaning here, so repeated or trailing commas between select items
			// are accepted.
			while (!idSource.atEnd() && idSource.peekRecord().matches(",")) {
				// Skip over commas
				idSource.nextRecord();
			}
		}

		// Reaching the end of input before FROM leaves haveFrom false.
		if (!haveFrom) {
			throw SoqlErrors.error("Invalid SOQL detected. Cause: {0}.", "Missing FROM clause");
		}

		String tn = parseName(idSource, "after FROM");
		// The _QueryAll suffix is accepted only on the first FROM object of the top-level
		// statement, because isRoot is false for subqueries and later FROM entries.
		FieldPath fp = parseFieldPath(idSource, tn, true, !isSubquery);

		statement.fromClauses.add(fp);

		// parse remaining bindings
		while (!idSource.atEnd() && idSource.peekRecord().matches(",")) {
			idSource.nextRecord();
			tn = parseName(idSource, "after FROM comma");
			fp = parseFieldPath(idSource, tn, true, false);
			statement.fromClauses.add(fp);
		}

		if (isSubquery) {
			// Starts at 1 because the caller already consumed the subquery's opening parenthesis.
			// Nested parentheses inside its clauses raise and lower the count until the matching
			// close.
			int openC = 1;

			while (!idSource.atEnd() && openC > 0) {
				Token t = idSource.nextRecord();

				if (t.type == TokenType.Close) {
					openC--;
				} else if (t.type == TokenType.Open) {
					openC++;
				} else if (isNameToken(t) && t.matches("GROUP")) {
					// GROUP sets hasWhere, which buildColumns reads as GROUP BY; ORDER sets
					// aggregate and LIMIT sets forUpdate. The words after them are skipped.
					statement.hasWhere = true;
				} else if (isNameToken(t) && t.matches("ORDER")) {
					statement.aggregate = true;
				} else if (isNameToken(t) && t.matches("LIMIT")) {
					statement.forUpdate = true;
				}
			}

			if (openC != 0) {
				throw SoqlErrors.error("Invalid SOQL detected. Cause: {0}.", "Could not find end of subquery, unbalanced parentheses.");
			}
		} else {
			while (!idSource.atEnd()) {
				Token t = idSource.nextRecord();

				if (isNameToken(t) && t.matches("GROUP")) {
					statement.hasWhere = true;
				} else if (isNameToken(t) && t.matches("ORDER")) {
					statement.aggregate = true;
				} else if (isNameToken(t) && t.matches("LIMIT")) {
					statement.forUpdate = true;
				}
			}
		}

		return statement;
	}

	/**
	 * Turns each FROM path into a binding from name to object description. Relationships along the
	 * path must exist, and their direction must match how they are used. Nested subqueries are
	 * resolved only after this statement's bindings exist, because they look bindings up on their
	 * parent.
	 */
	private void resolveObjects(final SoqlSelect stmt, final SalesforceMetadataProvider client) throws Exception {
		for (FieldPath fp : stmt.fromClauses) {
			String objectName = fp.getFieldName();
			boolean isChild = false;
			int pathIdx = 0;

			NameWithSuffix root = null;

			// A dotted path may start with an alias bound by an earlier FROM entry of this
			// statement.
			if (fp.path.length > 1) {
				root = stmt.getBinding(fp.path[0]);
			}

			if (root == null) {
				// In a subquery with FROM Contacts under FROM Account, Contacts is usually not a
				// parent binding. The root then becomes the parent's default object, and pathIdx
				// stays 0, so Contacts itself is walked as a relationship.
				if (stmt.parent != null) {
					root = stmt.parent.getBinding(fp.path[0]);
					isChild = true;

					if (root == null) {
						root = stmt.parent.defaultBinding;
					} else {
						pathIdx++;
					}
				} else {
					// At top level an unbound first element is itself the object name, and walking
					// starts after it.
					root = new NameWithSuffix(fp.path[0], null);
					pathIdx++;
				}
			} else {
				pathIdx++;
			}

			ArrayList suffixes = new ArrayList<>();

			if (root.suffixes != null) {
				suffixes.add(root.suffixes);
			}

			ObjectDescription descr;

			if (!schemaCache.containsKey(StringUtils.normalize(root.prefix))) {
				descr = describeObject(root.prefix, client);
				schemaCache.put(StringUtils.normalize(root.prefix), descr);
			} else {
				descr = schemaCache.get(StringUtils.normalize(root.prefix));
			}

			// Each remaining element must be a relationship of the current object, keyed by
			// normalized name, and the walk moves to its target object.
			while (pathIdx < fp.path.length) {
				String relationship = StringUtils.normalize(fp.path[pathIdx]);

				if (!descr.relationships.containsKey(relationship)) {
					throw SoqlErrors.error("Invalid SOQL relationship detected. Cause: {0}.",
						"Could not find relationship named " + relationship + " in object " + descr.name);
				}

				String curName;

				// The first step from a parent into a subquery must be one-to-many. When it is the
				// last element, the binding name becomes the child object and the statement alias
				// becomes the relationship name, which buildColumns uses as the column prefix.
				if (isChild) {
					Relationship childRel = descr.relationships.get(relationship);

					if (!childRel.oneToMany) {
						throw SoqlErrors.error("Invalid SOQL relationship detected. Cause: {0}.",
							"Cannot use relationship " + relationship + " for subquery, is one-to-one.");
					}

					curName = childRel.target;

					if (pathIdx == fp.path.length - 1) {
						objectName = curName;
						stmt.alias = childRel.name;
					}

					// Only the first step may be a child relationship; any later step must be
					// one-to-one.
					isChild = false;
				} else {
					Relationship rel = descr.relationships.get(relationship);

					if (rel.oneToMany) {
						throw SoqlErrors.error("Invalid SOQL relationship detected. Cause: {0}.",
							"Cannot use relationship " + relationship + " for nested field, is one-to-many.");
					}

					curName = rel.target;
					// Names of the one-to-one relationships walked are collected in suffixes and
					// stored in the binding.
					suffixes.add(rel.name);
				}

				if (!schemaCache.containsKey(StringUtils.normalize(curName))) {
					ObjectDescription cached = describeObject(curName, client);
					schemaCache.put(StringUtils.normalize(curName), cached);

					descr = cached;
				} else {
					descr = schemaCache.get(StringUtils.normalize(curName));
				}

				pathIdx++;
			}

			// Both the alias and the object name resolve to the same object, so fields may be
			// qualified with either.
			if (!StringUtils.isBlank(fp.alias)) {
				stmt.addBinding(StringUtils.normalize(fp.alias),
					new NameWithSuffix(descr.name, suffixes));
			}

			// Add the original object, not the root object, to the binding
			stmt.addBinding(StringUtils.normalize(objectName),
				new NameWithSuffix(descr.name, suffixes));
		}

		// INVARIANT: Bindings for the select itself have been defined.
		// We must walk all sub-statements and verify that they're compliant
		// with the SOQL restrictions
		for (SoqlSelect subSelect : stmt.subQueries) {
			resolveObjects(subSelect, client);
		}

		for (FieldPath fx : stmt.filterFields) {
			validateSelectField(stmt, fx, client);
		}

		for (FunctionCall fc : stmt.orderBy) {
			// FIELDS() arguments are keywords, not field paths, so they are not validated as
			// fields.
			if (fc.isFieldsFunction()) {
				continue;
			}

			for (FieldPath fx : fc.args) {
				validateSelectField(stmt, fx, client);
			}
		}

		// finally, check for errors in TYPEOF statements
		for (GroupByClause clause : stmt.groupBy) {
			Hashtable whenFields = clause.getWhenFields();
			String[] objectNames = StringUtils.keyArray(whenFields);
			int objIndex = 0;
			final int objLimit = objectNames.length;

			// Every WHEN branch's field list is checked, then the ELSE list.
			while (objIndex < objLimit) {
				ArrayList<TypeofField> list = (ArrayList<TypeofField>) whenFields.get(objectNames[objIndex]);

				for (TypeofField tf : list) {
					resolveTypeofField(tf, client);
				}

				objIndex++;
			}

			for (TypeofField tf : clause.getElseFields()) {
				resolveTypeofField(tf, client);
			}
		}
	}

	/**
	 * A single-name field must be a column of the object named by getObjectName. A dotted field is
	 * walked as relationships from that object and may not start with the object or type name.
	 */
	private void resolveTypeofField(final TypeofField tf, final SalesforceMetadataProvider client) throws Exception {
		// resolve each object to make sure it's valid
		FieldPath fp = tf.getField();
		String objectName = tf.getObjectName();
		ObjectDescription descr;

		if (fp.path.length == 1) {
			// single field, look it up directly in the object
			if (!schemaCache.containsKey(StringUtils.normalize(objectName))) {
				descr = describeObject(objectName, client);
				schemaCache.put(StringUtils.normalize(objectName), descr);
			} else {
				descr = schemaCache.get(StringUtils.normalize(objectName));
			}

			if (!descr.columns.containsKey(StringUtils.normalize(fp.path[0]))) {
				throw SoqlErrors.error("Invalid metadata occurrence. Could not find field {0} in object {1}.",
					fp.path[0], descr.name);
			}
		} else {
			// validate the field path to make sure it is valid
			String first = fp.path[0];
			if (StringUtils.sameIgnoreCase(first, objectName)
					|| StringUtils.sameIgnoreCase(first, tf.getTypeName())) {
				throw SoqlErrors.error("Invalid SOQL detected. Cause: {0}.",
					"Explicit object reference in TYPEOF field list is not allowed: " + fp.toString());
			}

			validateRelationshipPath(fp, objectName, client, false);
		}
	}

	private void validateSelectField(final SoqlSelect stmt,
		final FieldPath field,
		final SalesforceMetadataProvider client) throws Exception {
		// A bare wildcard has no field to check; it is expanded later.
		if (field.path.length == 1 && field.path[0].equals("*")) {
			return;
		} else if (field.path.length > 1) {
			boolean aliased = false;
			// If the first element is a bound alias, walking starts at that object and the alias
			// is skipped. Otherwise the whole path is walked from the default object.
			NameWithSuffix root = stmt.getBinding(field.path[0]);

			if (root == null) {
				root = stmt.defaultBinding;
			} else {
				aliased = true;
			}

			validateRelationshipPath(field, root.prefix, client, aliased);
		} else {
			ObjectDescription descr = schemaCache.get(StringUtils.normalize(stmt.getDefaultBindingName()));

			if (!descr.columns.containsKey(StringUtils.normalize(field.getFieldName()))) {
				throw SoqlErrors.error("Invalid metadata occurrence. Could not find field {0} in object {1}.",
					field.getFieldName(), descr.name);
			}
		}
	}

	/**
	 * Walks every element except the last as a one-to-one relationship, skipping the first when
	 * pruneFirst is set, and then requires the last element to be a column. For
	 * Owner.Manager.Name, Owner and Manager must be relationships and Name a column of the final
	 * object.
	 */
	public void validateRelationshipPath(final FieldPath field,
		final String objectPrefix,
		final SalesforceMetadataProvider client,
		final boolean pruneFirst) throws Exception {
		ObjectDescription descr;

		if (!schemaCache.containsKey(StringUtils.normalize(objectPrefix))) {
			descr = describeObject(objectPrefix, client);
			schemaCache.put(StringUtils.normalize(objectPrefix), descr);
		} else {
			descr = schemaCache.get(StringUtils.normalize(objectPrefix));
		}

		// With a one-element path and no pruning the loop does nothing, so only the column check
		// runs on objectPrefix.
		for (int idx = (pruneFirst ? 1 : 0); idx < field.path.length - 1; idx++) {
			String relationship = StringUtils.normalize(field.path[idx]);
			if (!descr.relationships.containsKey(relationship)) {
				throw SoqlErrors.error("Invalid SOQL relationship detected. Cause: {0}.",
					"Could not find relationship named " + relationship + " in object " + objectPrefix);
			}

			Relationship rel = descr.relationships.get(relationship);

			if (rel.oneToMany) {
				throw SoqlErrors.error("Invalid SOQL relationship detected. Cause: {0}.",
					"Cannot use relationship " + relationship + " for nested field, is one-to-many.");
			}

			String curName = StringUtils.normalize(rel.target);

			if (!schemaCache.containsKey(curName)) {
				ObjectDescription cached = describeObject(curName, client);
				schemaCache.put(StringUtils.normalize(curName), cached);

				descr = cached;
			} else {
				descr = schemaCache.get(StringUtils.normalize(curName));
			}
		}

		if (!descr.columns.containsKey(StringUtils.normalize(field.getFieldName()))) {
			throw SoqlErrors.error("Invalid metadata occurrence. Could not find field {0} in object {1}.",
				field.getFieldName(), descr.name);
		}
	}

	/**
	 * Adds one ColumnRef per result column, in select-list order, into refs. qualifier prefixes
	 * every name and grows with each subquery level.
	 */
	private void buildColumns(final SoqlSelect stmt,
		final String qualifier,
		final ArrayList<ColumnRef> refs) throws Exception {
		// A query whose only item is a count-all call yields a single int column named $count$ and
		// nothing else.
		if (stmt.selectList.size() == 1
			&& stmt.orderBy.size() == 1
			&& stmt.orderBy.get(0).isCountAll()) {
			refs.add(new ColumnRef("$count$", "int", null));
			return;
		}

		boolean aggregationScope = false;

		if (stmt.hasWhere) {
			// GROUP BY was used, we have a single scope
			// for all columns
			aggregationScope = true;
		} else {
			// Without GROUP, any aggregatable function makes the whole select an aggregation
			// scope; the loop stops at the first one.
			for (FunctionCall fc : stmt.orderBy) {
				aggregationScope = fc.isAggregatable();

				if (aggregationScope) {
					break;
				}
			}
		}

		ObjectDescription root = schemaCache.get(StringUtils.normalize(stmt.getDefaultBindingName()));
		String colQualifier = StringUtils.defaultIfBlank(qualifier, "");

		for (Object selectItem : stmt.selectList) {
			if (selectItem instanceof FunctionCall) {
				FunctionCall fc = (FunctionCall) selectItem;

				if (fc.isFieldsFunction()) {
					expandFieldsFunction(fc, root.name, colQualifier, refs);
					continue;
				}

				String refName;

				// An unaliased aggregate, or a call with no arguments, gets a generated name such
				// as expr0. An unaliased scalar call takes its first argument's column name.
				if (StringUtils.isBlank(fc.alias)) {
					if (fc.isAggregatable() || fc.args.length < 1) {
						refName = colQualifier + "expr" + exprCounter;
						exprCounter++;
					} else {
						ColumnRef aggregatableRef = buildColumn(stmt, fc.args[0], colQualifier, aggregationScope);
						refName = aggregatableRef.name;
					}
				} else {
					refName = colQualifier + fc.alias;
				}

				String type = fc.resolveType(stmt, schemaCache);
				refs.add(new ColumnRef(refName, type, null));
			} else if (selectItem instanceof FieldPath) {
				FieldPath fp = (FieldPath) selectItem;

				if (fp.path.length == 1 && fp.path[0].equals("*")) {
					// add fields to columns
					if (stmt.parent != null) {
						String msg = "Wildcard within subquery is not supported";

						throw SoqlErrors.error("Invalid SOQL detected. Cause: {0}.", msg);
					}

					String[] fieldNames = StringUtils.sortedKeys(root.columns, true);

					for (String fieldName : fieldNames) {
						ParameterBinding pb = root.columns.get(fieldName);

						// The type name is derived from the column's length value through
						// SoapTypes.
						String baseSqlType = SoapTypes.soapTypeName(pb.column.getLength());
						refs.add(new ColumnRef(colQualifier + pb.name, baseSqlType, pb.column));
					}
				} else {
					// add to refs. Keep the field AS-IS
					ColumnRef ref = buildColumn(stmt, fp, colQualifier, aggregationScope);
					refs.add(ref);
				}
			} else if (selectItem instanceof SoqlSelect) {
				SoqlSelect ss = (SoqlSelect) selectItem;
				// Subquery columns are prefixed with the subquery alias and an underscore. With
				// alias Contacts, LastName becomes Contacts_LastName, and deeper levels add their
				// prefixes in front.
				String suffix = colQualifier + ss.alias + "_";

				buildColumns(ss, suffix, refs);
			} else if (selectItem instanceof GroupByClause) {
				GroupByClause tfc = (GroupByClause) selectItem;
				String[] objectNames = StringUtils.keyArray(tfc.getWhenFields());

				// TYPEOF columns are emitted per WHEN object, then for the ELSE fields.
				for (String object : objectNames) {
					ArrayList<TypeofField> list = (ArrayList<TypeofField>) tfc.getWhenFields().get(object);

					for (TypeofField tf : list) {
						refs.add(buildTypeofColumn(tf, colQualifier));
					}
				}

				for (TypeofField tf : tfc.getElseFields()) {
					refs.add(buildTypeofColumn(tf, colQualifier));
				}
			}
		}
	}

	/**
	 * Expands FIELDS(ALL), FIELDS(CUSTOM) or FIELDS(STANDARD) into the
	 * matching columns of the given object.
	 */
	private void expandFieldsFunction(final FunctionCall fc,
									  final String objectName,
									  final String colQualifier,
									  final ArrayList<ColumnRef> refs) throws ParseException {
		// Also rejects bad arguments again at build time; parseFunctionCall has already done so
		// during parsing.
		FieldsFunctionMode mode = parseFieldsMode(fc.args);
		HashMap<String, ParameterBinding> cols = schemaCache.get(StringUtils.normalize(objectName)).columns;
		// Columns come out in the order of StringUtils.keysEnumeration; CUSTOM and STANDARD split
		// the same set by LabelUtil.isCustomField.
		Enumeration colNames = StringUtils.keysEnumeration(cols);

		switch (mode) {
			case ALL:
				while (colNames.hasMoreElements()) {
					ParameterBinding pb = cols.get((String) colNames.nextElement());

					String sqlType = SoapTypes.soapTypeName(pb.column.getLength());
					refs.add(new ColumnRef(colQualifier + pb.name, sqlType, pb.column));
				}

				break;

			case CUSTOM:
				while (colNames.hasMoreElements()) {
					ParameterBinding pb = cols.get((String) colNames.nextElement());

					if (LabelUtil.isCustomField(pb.column)) {
						String sqlType = SoapTypes.soapTypeName(pb.column.getLength());
						refs.add(new ColumnRef(colQualifier + pb.name, sqlType, pb.column));
					}
				}

				break;

			case STANDARD:
				while (colNames.hasMoreElements()) {
					ParameterBinding pb = cols.get((String) colNames.nextElement());

					if (!LabelUtil.isCustomField(pb.column)) {
						String sqlType = SoapTypes.soapTypeName(pb.column.getLength());
						refs.add(new ColumnRef(colQualifier + pb.name, sqlType, pb.column));
					}
				}

				break;
		}
	}

	enum FieldsFunctionMode {
		ALL, CUSTOM, STANDARD
	}

	private FieldsFunctionMode parseFieldsMode(FieldPath[] args) throws ParseException {
		// HACK: Normal kind of arguments, but we use a Fieldpath instead of
		// a string value. If it's a single Fieldpath argument with a name, we
		// have a keyword value
		if (args.length == 1) {
			String firstWord = args[0].path[0];

			if (firstWord.equalsIgnoreCase("all")) {
				return FieldsFunctionMode.ALL;
			}

			if (firstWord.equalsIgnoreCase("standard")) {
				return FieldsFunctionMode.STANDARD;
			}

			if (firstWord.equalsIgnoreCase("custom")) {
				return FieldsFunctionMode.CUSTOM;
			}
		}

		String msg = "Could not understand FIELDS() function arguments. Allowed arguments: ALL,STANDARD,CUSTOM";

		throw SoqlErrors.error(msg);
	}

	/**
	 * Names a TYPEOF column as qualifier + type name + "_" + object name + "_", then any
	 * relationship path text added by resolveRelationshipPath, then the field's column name.
	 * tableName records type name + "_" + object name.
	 */
	private ColumnRef buildTypeofColumn(final TypeofField tf, final String qualifier) throws Exception {
		FieldPath fp = tf.getField();
		String fieldName = fp.getFieldName();
		String qualifiedName = tf.getTypeName();
		String objectName = tf.getObjectName();
		StringBuilder nameBuilder = new StringBuilder();

		if (!StringUtils.isBlank(qualifier)) {
			nameBuilder.append(qualifier);
		}

		nameBuilder.append(qualifiedName).append("_").append(objectName).append("_");
		// Relies on resolveObjects having already cached this object while validating TYPEOF
		// fields.
		ObjectDescription descr = schemaCache.get(StringUtils.normalize(objectName));

		if (fp.path.length > 1) {
			// Explicit object references are not allowed in TYPEOF field names
			String firstPath = fp.path[0];

			if (StringUtils.sameIgnoreCase(firstPath, objectName)
					|| StringUtils.sameIgnoreCase(firstPath, objectName)) {
				throw SoqlErrors.error("Invalid SOQL detected. Cause: {0}.",
					"Explicit table reference in TYPEOF fields is not allowed: "
					+ fp.toString());
			}

			// Moves descr to the object at the end of the relationship path, adding path text to
			// nameBuilder on the way.
			descr = SoqlSelect.resolveRelationshipPath(descr, fp, schemaCache, nameBuilder, false);
		}

		if (!descr.columns.containsKey(StringUtils.normalize(fieldName))) {
			throw SoqlErrors.error("Invalid metadata occurrence. Could not find field {0} in object {1}.",
				fieldName, descr.name);
		}

		// Current object is at the end of the field path
		nameBuilder.append(descr.columns.get(StringUtils.normalize(fieldName)).name);
		ParameterBinding pb = descr.columns.get(StringUtils.normalize(fp.getFieldName()));
		String sqlType = SoapTypes.soapTypeName(pb.column.getLength());
		ColumnRef ref = new ColumnRef(nameBuilder.toString(), sqlType, pb.column);
		ref.tableName = qualifiedName + "_" + objectName;

		return ref;
	}

	/**
	 * Outside an aggregation scope the column is named from the resolved schema path. Inside one,
	 * an alias wins. Without an alias the name stays the schema path and schemaName keeps the raw
	 * field name.
	 */
	private ColumnRef buildColumn(final SoqlSelect stmt,
	                              final FieldPath field,
	                              final String qualifier,
	                              final boolean scalarAggregate) throws Exception {
		// process one column
		StringBuilder schemaName = new StringBuilder();
		// resolveField fills schemaName with the column's path-based name while finding the owning
		// object.
		ObjectDescription resolved = stmt.resolveField(field, schemaCache, schemaName);

		String fieldName = StringUtils.normalize(field.getFieldName());
		ParameterBinding pb = resolved.columns.get(fieldName);
		String sqlType = SoapTypes.soapTypeName(pb.column.getLength());

		if (!scalarAggregate) {
			return new ColumnRef(qualifier + schemaName.toString(), sqlType, pb.column);
		}

		if (!StringUtils.isBlank(field.alias)) {
			return new ColumnRef(qualifier + field.alias, sqlType, pb.column);
		}

		ColumnRef ref = new ColumnRef(qualifier + schemaName, sqlType, pb.column);
		ref.schemaName = qualifier + field.getFieldName();
		return ref;
	}

	/**
	 * Collects object or field names joined by dots into one path, then reads an alias after it if
	 * allowed. For Owner.Name o it returns path [Owner, Name] and alias o.
	 */
	private FieldPath parseFieldPath(final SoqlTokenReader idSource,
	                                 final String object,
	                                 final boolean parseAliases,
	                                 final boolean isRoot) throws Exception {
		ArrayList<String> path = new ArrayList<>();

		// first path element
		path.add(object);

		// The suffix is rejected on any non-root path, including relationship steps and function
		// arguments.
		if (StringUtils.normalize(object).endsWith("_queryall") && !isRoot) {
			String msg = "_QueryAll suffix in SOQL can only be used on the root object";

			throw SoqlErrors.error("Invalid SOQL detected. Cause: {0}.", msg);
		}

		while (idSource.peekRecord().type == TokenType.Dot) {
			idSource.nextRecord();
			String reference = parseName(idSource, "after dot");
			path.add(reference);
		}

		if (!parseAliases) {
			return new FieldPath(path, null);
		}

		String alias = parseOptionalAlias(idSource);
		return new FieldPath(path, alias);
	}

	/**
	 * Called after the opening parenthesis has been consumed, and consumes up to the matching
	 * close. Arguments are plain field paths; nested calls are allowed only for convertTimezone
	 * and convertCurrency.
	 */
	private FunctionCall parseFunctionCall(final SoqlTokenReader idSource,
		final String functionName,
		final boolean expectAlias) throws Exception {
		ArrayList<FieldPath> args = new ArrayList<>();
		boolean parsedFunction = false;
		String fnAlias;

		// read first argument (might be a function call itself)
		Token tk = idSource.nextRecord();

		if (tk.type == TokenType.Close) {
			// no arguments
			parsedFunction = true;
		} else if (isNameToken(tk)) {
			// Read function name/relationship/parameter etc
			String fnOrField = tk.text;

			// Support convertTimezone and convertCurrency calls as valid
			// function arguments
			boolean specialFunction = tk.matches("convertTimezone")
				|| tk.matches("convertCurrency");

			if (specialFunction) {
				tk = idSource.nextRecord();
				if (tk.type != TokenType.Open) {
					throw SoqlErrors.error("Invalid SOQL detected. Cause: {0}.",
						"Expected open parenthesis after call to " + fnOrField);
				}

				// The inner call reads its own closing parenthesis, and only its arguments are
				// kept. COUNT(convertCurrency(Amount)) ends up with the single argument Amount.
				FunctionCall fnCall = parseFunctionCall(idSource, fnOrField, false);
				FieldPath[] fnArgs = fnCall.args;

				for (FieldPath fp : fnArgs) {
					args.add(fp);
				}
			} else {
				FieldPath firstArg = parseFieldPath(idSource, fnOrField, false, false);

				args.add(firstArg);
			}
		} else {
			String msg = "Unexpected in function arguments: " + tk.text;

			throw SoqlErrors.error("Invalid SOQL detected. Cause: {0}.", msg);
		}

		// Further arguments must be comma-separated names; anything else stops the parse with an
		// error.
		while (!idSource.atEnd() && !parsedFunction) {
			tk = idSource.nextRecord();

			if (tk.type == TokenType.Close) {
				parsedFunction = true;
			} else if (tk.matches(",")) {
				String nextParam = parseName(idSource, "after function comma");
				FieldPath fp = parseFieldPath(idSource, nextParam, false, false);

				args.add(fp);
			} else {
				String msg = "Unexpected in function arguments: " + tk.text;

				throw SoqlErrors.error("Invalid SOQL detected. Cause: {0}.", msg);
			}
		}

		// Input ran out before a closing parenthesis.
		if (!parsedFunction) {
			throw SoqlErrors.error("Invalid SOQL detected. Cause: {0}.",
				"Could not find end of subquery, unbalanced parentheses.");
		}

		// Now, parse the optional alias
		if (expectAlias) {
			fnAlias = parseOptionalAlias(idSource);
		} else {
			fnAlias = null;
		}

		// FIELDS() is checked at parse time so bad modes and aliases fail before any metadata is
		// fetched; the parsed mode is discarded.
		if (functionName.equalsIgnoreCase("fields")) {
			parseFieldsMode(args.toArray(new FieldPath[args.size()]));

			if (!StringUtils.isBlank(fnAlias)) {
				throw SoqlErrors.error("Alias is not allowed for the FIELDS() function");
			}
		}

		return new FunctionCall(functionName, args, fnAlias);
	}

	/**
	 * Called after WHEN. Reads one type name and THEN, then field paths until WHEN, ELSE or END. A
	 * following WHEN recurses for the next branch, and ELSE reads fields up to END.
	 */
	private void parseTypeofClause(final SoqlTokenReader idSource, final GroupByClause stmt)
			throws Exception {
		Token tk = idSource.nextRecord();

		if (!isNameToken(tk)) {
			throw SoqlErrors.error("Invalid SOQL detected. Cause: {0}.",
					"Expected identifier after WHEN clause.");
		}

		Token current = null;

		// Add THEN as delimiter, we'll leave WHEN and END for later
		idSource.expect("THEN");
		String objectName = stmt.getName();
		String typeName = tk.text;

		while (!idSource.atEnd()) {
			current = idSource.nextRecord();

			if (current.matches("WHEN") || current.matches("ELSE") || current.matches("END")) {
				break;
			}

			// read simple field
			boolean isFunction = idSource.peekRecord().type == TokenType.Open;

			if (isFunction) {
				throw SoqlErrors.error("Invalid SOQL detected. Cause: {0}.",
					"Functions are not allowed in TYPE OF clause");
			}

			FieldPath fp = parseFieldPath(idSource, current.text, false, false);
			// Each field is recorded with the TYPEOF field name and this branch's type name.
			stmt.addWhen(new TypeofField(fp, objectName, typeName));

			Token next = idSource.peekRecord();
			if (next.text.equals(",")) {
				// Skip over comma
				idSource.nextRecord();
			}
		}

		if (current != null && current.matches("WHEN")) {
			parseTypeofClause(idSource, stmt);
		} else if (current != null && current.matches("ELSE")) {
			while (!idSource.atEnd()) {
				tk = idSource.nextRecord();
				if (tk.matches("END")) {
					break;
				}

				if (isNameToken(tk)) {
					FieldPath fp = parseFieldPath(idSource, tk.text, false, false);
					// ELSE fields are recorded with the fixed type name Name.
					stmt.addElse(new TypeofField(fp, objectName, "Name"));

					tk = idSource.peekRecord();
					if (tk.text.equals(",")) {
						// Skip over comma
						idSource.nextRecord();
					}
				}
			}
		} else if (current == null || !current.matches("END")) {
			String msg = "Expected END after TYPEOF clause";

			throw SoqlErrors.error("Invalid SOQL detected. Cause: {0}.", msg);
		}
	}

	/**
	 * context is added to the message, for example Expected name after FROM.
	 */
	private String parseName(final SoqlTokenReader idSource, final String context) throws Exception {
		if (idSource.atEnd()) {
			String msg = "Expected name " + context;

			throw SoqlErrors.error("Invalid SOQL detected. Cause: {0}.", msg);
		}

		Token tk = idSource.nextRecord();
		if (!isNameToken(tk)) {
			String msg = "Expected name " + context;

			throw SoqlErrors.error("Invalid SOQL detected. Cause: {0}.", msg);
		}

		return tk.text;
	}

	private String parseOptionalAlias(final SoqlTokenReader idSource) throws Exception {
		// Peeks first so a token that is not an alias is left for the caller.
		Token asToken = idSource.peekRecord();

		if (isAliasToken(asToken)) {
			idSource.nextRecord();
			return asToken.text;
		}

		return null;
	}

	private boolean isAliasToken(final Token candidate) {
		if (candidate.type != TokenType.Identifier) {
			return false;
		}

		// Quoted identifiers are never parsed as aliases
		if (candidate.quoted) {
			return false;
		}

		if (candidate.matches(",")) {
			return false;
		}

		// Only an unquoted identifier that is not a comma and not in reservedWords counts as an
		// alias.
		return StringUtils.indexOf(reservedWords, candidate.text) == -1;
	}

	private boolean isNameToken(final Token candidate) {
		if (!(candidate.type == TokenType.Identifier
			|| candidate.type == TokenType.Keyword)) {
			return false;
		}

		// A comma is excluded even when the tokenizer gives it identifier or keyword type.
		return !candidate.matches(",");
	}

	/**
	 * Builds an object description from client.listTables rows. Non-pseudo rows become columns,
	 * and relationships come from two sources: child relationships from the Id column's lists, and
	 * parent relationships from reference columns. Failures from the provider are rethrown as data
	 * source errors.
	 */
	static ObjectDescription describeObject(final String name, final SalesforceMetadataProvider client)
			throws ParseException {
		ColumnDef[] cols;

		try {
			cols = client.listTables(null, null, name);
		} catch (Exception ex) {
			throw ErrorFactory2.dataSourceException(ex);
		}

		String saneName = null;

		// The first row with a non-blank objectname gives the object's canonical name; otherwise
		// the requested name is kept.
		for (ColumnDef column : cols) {
			saneName = column.resolve("objectname");
			if (!StringUtils.isBlank(saneName)) {
				break;
			}
		}

		saneName = StringUtils.defaultIfBlank(saneName, name);
		ObjectDescription descr = new ObjectDescription(saneName);

		// Preprocess objects. First, resolve child relationships
		ColumnDef idColumn = null;

		for (ColumnDef col : cols) {
			if (StringUtils.sameIgnoreCase(col.getTypeName(), "Id")) {
				idColumn = col;
				break;
			}
		}

		if (idColumn != null) {
			String childNames = idColumn.resolve("relationshipnames");
			String childTables = idColumn.resolve("childtables");
			String[] names = StringUtils.split(childNames, false, ",");
			String[] tables = StringUtils.split(childTables, false, ",");

			if (names != null && tables != null) {
				// Names and child tables are paired by index: the third relationship name goes
				// with the third table. Entries where either side is blank are skipped. The last
				// constructor argument marks these as one-to-many.
				for (int idx = 0; idx < names.length; idx++) {
					String name2 = names[idx];
					String table2 = tables[idx];

					if (StringUtils.isBlank(name2) || StringUtils.isBlank(table2)) {
						continue;
					}

					descr.relationships.put(StringUtils.normalize(name2),
						new Relationship(name2, table2, false, true));
				}
			}
		}

		for (ColumnDef col2 : cols) {
			// Pseudo columns are left out of both columns and relationships.
			boolean pseudo = StringUtils.parseBoolean(col2.resolve("IsPseudoColumn"), false);
			if (pseudo) {
				continue;
			}

			String colName = LabelUtil.getInternalFieldName(col2);

			descr.columns.put(StringUtils.normalize(colName),
				new ParameterBinding(colName, col2));

			// Treat referenceTo as parent relationship
			String reference = col2.resolve("referenceto");
			String refName = col2.resolve("relationshipname");
			boolean isName = StringUtils.parseBoolean(col2.resolve("namepointing"), false);

			// Both a target and a relationship name are needed. Because these are put after the
			// child entries, a parent relationship with the same normalized name replaces the
			// child one.
			if (!StringUtils.isBlank(reference) && !StringUtils.isBlank(refName)) {
				descr.relationships.put(StringUtils.normalize(refName),
					new Relationship(refName, reference, isName, false));
			}
		}

		return descr;
	}
}
