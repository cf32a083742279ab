/*
 * Rebuilds a SQL identifier according to the query node type it appears in, and every branch
 * carries over its schema. supports and accepts split the cases. A nested join with a schema, when
 * excludeNestedJoins is set, is accepted but not supported. Pivots and unaliased identifiers with
 * a join type are neither supported nor accepted.
 */
package ZenriRel;

/**
 * Rebuilds table identifiers depending on the query node type they appear in.
 */
public final class TableRewriter implements FilterRewriter
{
    /**
     * When true, nested joins that carry a schema move from supports to accepts.
     */
    private boolean excludeNestedJoins = false;

    public TableRewriter(boolean excludeNestedJoins)
    {
        this.excludeNestedJoins = excludeNestedJoins;
    }

    /** {@inheritDoc} */
    @Override
    public SqlIdentifier rewrite(SqlIdentifier identifier, QueryNodeType ntype)
    {
        // Simple tables and join parts are rebuilt the same way, from name, alias and value.
        if (QueryNodeType.SimpleTable == ntype)
        {
            return SqlIdentifier.builderWithParts(identifier.getName(), identifier.getAlias(), identifier.getValue())
                                .setSchema(identifier.getSchema()) // keep schema for simple table
                                .build();
        }
        else if (QueryNodeType.NestedJoin == ntype)
        {
            // Nested joins and nested queries are rebuilt from their parent or nested query alone;
            // name and alias are not passed.
            return SqlIdentifier.nestedJoinBuilder(identifier.getParent())
                                .setSchema(identifier.getSchema()) // keep schema for nested join
                                .build();
        }
        else if (QueryNodeType.NestedQuery == ntype)
        {
            return SqlIdentifier.nestedQueryBuilder(identifier.getNestedQuery())
                                .setSchema(identifier.getSchema()) // keep schema for nested query
                                .build();
        }
        else if (QueryNodeType.JoinPart == ntype)
        {
            return SqlIdentifier.builderWithParts(identifier.getName(), identifier.getAlias(), identifier.getValue())
                                .setSchema(identifier.getSchema()) // keep schema for join part
                                .build();
        }
        else if (QueryNodeType.TVF == ntype)
        {
            // Table-valued functions also keep their join type, which no other branch copies.
            return SqlIdentifier.builderWithParts(identifier.getName(), identifier.getAlias(), identifier.getValue())
                                .setJoinType(identifier.getJoinType())
                                .setSchema(identifier.getSchema())
                                .build();
        }
        else
        {
            // Any other node type keeps only its value and schema.
            return SqlIdentifier.builderFor(identifier.getValue())
                                .setSchema(identifier.getSchema()) // keep schema for anything not a table
                                .build();
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean supports(SqlIdentifier identifier, QueryNodeType ntype)
    {
        if ((QueryNodeType.NestedJoin == ntype) && this.excludeNestedJoins &&
                hasText(identifier.getSchema()))
        {
            return false;
        }
        else if (ntype == QueryNodeType.Pivot )
        {
            return false;
        }
    	else if( identifier.hasJoinType() && !identifier.isAliased() )
    	{
    		return false;
    	}
    	else
    	{
        	return true;
    	}
    }

    /** {@inheritDoc} */
    @Override
    public boolean accepts(SqlIdentifier identifier, QueryNodeType ntype)
    {
        if ((QueryNodeType.NestedJoin == ntype) && this.excludeNestedJoins &&
                hasText(identifier.getSchema()))
        {
            return true;
        }
        else
        {
        	return false;
        }
    }

    private static boolean hasText(String text)
    {
        // Delegates the emptiness test to IdentifierParser.isEmpty.
        return !IdentifierParser.isEmpty(text);
    }
}
