/*
 * Query rewriter that strips the column prefix recognised by ColumnNames from identifiers before
 * the base rewriting runs, and rebuilds field expressions whose identifier changed. When the
 * stripped name is LastResultInfo and the schema cache lacks that table, the cache is cleared
 * first.
 */
package ZenriRel;

class LastResultInfoRewriter extends AbstractRewriter {

	private final ConnectionContext dataSource;

	LastResultInfoRewriter(ConnectionContext dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	protected SqlIdentifier rewriteIdentifier(SqlIdentifier identifier) throws Exception {
		SqlIdentifier unprefixed = unprefixColumn(identifier);
		return super.rewriteIdentifier(unprefixed);
	}

	@Override
	protected FieldExpression rewriteExpression(FieldExpression expression) throws Exception {
		SqlIdentifier identifier = expression.getIdentifier();
		if (expression instanceof FieldExpression2 && identifier != null) {
			SqlIdentifier converted = rewriteIdentifier(identifier);
			// Reference comparison: unprefixColumn returns the same object when nothing was
			// stripped, so only changed identifiers lead to a new expression, and a
			// WhereExpression keeps its own type.
			if (converted != identifier) {
				if (expression instanceof WhereExpression) {
					return new WhereExpression(converted);
				}
				return new FieldExpression2(converted, expression.getAlias(),
						expression.getDataType(), expression.getSize(), expression.getScale());
			}
		}
		return super.rewriteExpression(expression);
	}

	SqlIdentifier unprefixColumn(SqlIdentifier identifier) throws Exception {
		String table = identifier.getValue();
		if (ColumnNames.hasPrefix(table)) {
			String name = SoapTypes.removePrefix(table);
			if (StringUtils.equalsSafe("LastResultInfo", name)) {
				SchemaCache metadata = this.dataSource.getSchemaCache();
				if (!metadata.containsTable("LastResultInfo")) {
					metadata.clear();
				}
			}
			SqlIdentifier.IdentifierBuilder builder = SqlIdentifier
					.copyBuilder(identifier).setName(name);
			// An identifier with no explicit alias takes the stripped name as its alias.
			if (!identifier.isAliased()) {
				builder.setAlias(name);
			}
			SqlIdentifier result = builder.build();
			return result;
		}
		return identifier;
	}
}
