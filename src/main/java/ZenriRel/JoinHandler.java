package ZenriRel;

import java.util.List;

public class JoinHandler extends ChainedHandler {
	private JoinType joinType;

	public JoinHandler(final ChainedHandler parent, final List<Exception> errors, final JoinType joinType) {
		super(parent, errors);
		this.joinType = joinType;
	}

	@Override
	public void handle(final AbstractSourceObject statement, final SalesforceMetadataProvider meta, final ConnectionContext paramManager)
			throws Exception {
		// Only load statements are rewritten; anything else is left as is.
		if (!(statement instanceof AbstractLoadStatement))
			return;
		// A UNION is processed side by side.
		if (statement instanceof CompoundStatement) {
			// Handle left side and right side separately
			handle(((CompoundStatement)statement).getLeft(), meta, paramManager);
			// Each side of a compound statement is rewritten on its own.
			handle(((CompoundStatement)statement).getRight(), meta, paramManager);
			return;
		}
		
		// Otherwise it is a SelectStatement
		SelectStatement select = (SelectStatement) statement;
        
		TraversalVisitor graph = new TraversalVisitor(this, errors, meta, paramManager);
		graph.visit(select);
        // Visiting happens before this check, so single-source selects are still traversed but
        // keep their sources.
        if(!QueryAnalyzer.hasMultipleSources(select))
            return;
		
		CloneableList src = select.getSources();
		Expression onCriteria = select.getCriteria();

		SqlIdentifier newSrc = (SqlIdentifier) src.get(src.size() - 1);

		// Folds right to left: sources A, B, C become A joined to (B joined to C), with the last
		// source innermost.
		for (int i = src.size() - 1; i >= 1; i--) {
			SqlIdentifier leftSrc = (SqlIdentifier) src.get(i - 1);
			
			// Don't apply nested joins for inner joins.
			boolean needNestedJoin = (joinType == JoinType.LEFT || joinType == JoinType.RIGHT || joinType == JoinType.FULL);
			// A right side that already has a subquery is wrapped only for LEFT, RIGHT and FULL
			// joins.
			if (newSrc.hasSubQuery() && needNestedJoin) {
				newSrc = SqlIdentifier.nestedJoinBuilder(newSrc).build();
			}
			
			newSrc = SqlIdentifier.copyBuilder(leftSrc).setSubQuery(new JoinCondition(JoinKind.valueOf(joinType.name()), newSrc, null, null, null)).build();
		}

		CloneableList newSrcClause = new CloneableList();
		newSrcClause.add(newSrc);
		// The select ends with a single source holding the whole join chain.
		select.setSources(newSrcClause);
		select.setCriteria(onCriteria);
	}

}
