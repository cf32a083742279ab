/*
 * Runs queries after passing their parsed statement through an ordered chain of rewriters, then
 * hands execution to the base executor. In pass-through mode the INSERT, UPSERT, UPDATE, DELETE
 * and GETDELETED types are rejected. A failed run first closes any file trackers in the query's
 * scope. An EXCEEDED_ID_LIMIT parse error on an eligible SELECT triggers a single retry with the
 * exceededIdLimitError property set. preprocess also closes those trackers before the base
 * preprocessing.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.Iterator;

public class NormalizingQueryExecutor extends BaseQueryExecutor {
	/**
	 * Rewriters run in insertion order, each on the statement left by the previous one.
	 */
	private final ArrayList<AbstractRewriter> normalizers = new ArrayList();

	public NormalizingQueryExecutor(ConnectionHolder holder, MetadataConnection2 executor) {
		super(holder, executor);
		this.normalizers.add(new ConfiguredRewriter(holder));
		this.normalizers.add(new DefaultRewriter());
		// The condition rewriter is appended last, only when NullBooleanBehavior matches FALSE.
		if (StringUtils.textEquals(holder.getProperty("NullBooleanBehavior"), "FALSE")) {
			this.normalizers.add(new ConditionRewriter(holder));
		}
	}

	@Override
	public QueryResult executeQuery(Statement2 query, ParameterList parameters, int fetchSize) throws Exception {
		StatementType statementType = query.getCommand().getParsed().getStatementType();
		// The rejection happens before normalize runs, so rejected queries are never rewritten.
		if (!query.isPassThroughMode() || statementType != StatementType.INSERT && statementType != StatementType.UPSERT && statementType != StatementType.UPDATE && statementType != StatementType.DELETE && statementType != StatementType.GETDELETED) {
			this.normalize(query);

			QueryResult result;
			try {
				result = super.executeQuery(query, parameters, fetchSize);
			} catch (Exception e) {
				// File trackers are released on every failure, whether or not a retry follows.
				this.closeFileTrackers(query, statementType);
				if (e instanceof ParseException && this.isIdLimitExceeded((ParseException)e, query)) {
					try {
						// isIdLimitExceeded only accepts a query whose property is empty, and the
						// finally block leaves it at false, so each query is retried at most once.
						query.setProperty("exceededIdLimitError", "true");
						result = super.executeQuery(query, parameters, fetchSize);
					} finally {
						query.setProperty("exceededIdLimitError", "false");
					}

					return result;
				} else {
					throw e;
				}
			}

			return result;
		} else {
			throw ErrorFactory3.dataSourceException("Only SELECT queries support QueryPassThrough mode.");
		}
	}

	@Override
	public void preprocess(Statement2 query) throws Exception {
		ExecuteCommand command = query.getCommand();
		// Falls back to SELECT when the command or its parse is absent, so trackers are still
		// closed.
		this.closeFileTrackers(query, command != null && command.getParsed() != null ? command.getParsed().getStatementType() : StatementType.SELECT);
		super.preprocess(query);
	}

	private void normalize(Statement2 query) throws Exception {
		ParsedStatement parsedCommand = query.getCommand().getParsed();
		Long threadId = null;
		// Statements that already have an execution plan, or that are in pass-through, are left
		// untouched.
		if (parsedCommand.getExecutionPlan() == null && !this.isPassThrough(parsedCommand)) {
			this.rewriteOrToIn(parsedCommand);
			if (QueryNormalizer.verbose) {
				if (!parsedCommand.isInternal()) {
					System.out.println();
					System.out.println("***** Entering Salesforce custom normalization *****");
					System.out.println(query.getCommand().getParsed().getStatement().toString());
				}
			}

			threadId = StringUtils.currentThreadId();
			Iterator iterator = this.normalizers.iterator();

			while(iterator.hasNext()) {
				AbstractRewriter normalizer = (AbstractRewriter) iterator.next();
				// Each rewriter reads the current parsed statement; its modified flag is used only
				// for verbose output.
				boolean wasModified = normalizer.rewrite(query.getCommand().getParsed());
				if (QueryNormalizer.verbose && !parsedCommand.isInternal()) {
					String rewriterName = normalizer.getClass().getSimpleName();
					System.out.println("***** After <" + rewriterName + ">  (Was modified: " + wasModified + "; Thread Id: " + threadId + ") *****");
					System.out.println(query.getCommand().getParsed().getStatement().toString());
				}
			}

			if (QueryNormalizer.verbose) {
				if (!parsedCommand.isInternal()) {
					System.out.println("***** Exiting custom normalization *****");
					System.out.println();
				}
			}

		}
	}

	private void rewriteOrToIn(ParsedStatement command) throws Exception {
		try {
			if (!(command.getStatement() instanceof AbstractLoadStatement)) {
				return;
			}

			if (command.getStatement().getTable() != null && IdentifierResolver.isSpecialObjectName(IdentifierResolver.getFirstEntityName((AbstractLoadStatement)command.getStatement()))) {
				// Only statements whose first entity is a special object name get OR chains turned
				// into IN clauses.
				command.applyRules(RuleSet.of(new String[] { "ReplaceOrLogicalOperatorWithInClause" }), this.executor);
			}
		} catch (ParseException e) {
			// A parse error here is logged and swallowed, so normalization goes on with the
			// unrewritten statement.
			if (this.executor.getLogger() != null) {
				this.executor.getLogger().log(2, LogCategory.QUERY, e);
			}
		}

	}

	private boolean isPassThrough(ParsedStatement parsedCommand) {
		// && binds tighter than ||, so the QueryPassthrough property alone, default false, makes
		// this true.
		return parsedCommand.getStatement() != null && parsedCommand.getStatement().getTable() != null && SourceTables.isPassThrough(parsedCommand.getStatement().getTable()) || StringUtils.toBoolean(this.executor.getProperty("QueryPassthrough"), false);
	}

	private boolean isIdLimitExceeded(ParseException error, Statement2 query) throws Exception {
		if (StringUtils.contains(StringUtils.getErrorMessage(error), "EXCEEDED_ID_LIMIT", true) && query instanceof CacheAware && StringUtils.isNullOrEmpty(query.getProperty("exceededIdLimitError"))) {
			ExecuteCommand command = query.getCommand();
			if (command != null && command.getParsed() != null) {
				if (command.getParsed().getStatementType() == StatementType.SELECT) {
					QueryConverter converter = new QueryConverter();
					return converter.canRetry(command.getParsed().getStatement());
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	private void closeFileTrackers(Statement2 query, StatementType statementType) {
		if (query != null && statementType == StatementType.SELECT) {
			// Walks from the query's scope up through every parent, removing and closing each
			// FileTrackerStore. Because entries are removed, a later call finds nothing to close;
			// close errors are ignored.
			for(ScopeMap node = query.getScope(); node != null; node = node.getParent()) {
				if (node.containsKey("FileTrackerStore")) {
					ClosePool fileTracker = (ClosePool)node.remove("FileTrackerStore");

					try {
						fileTracker.close();
					} catch (Exception e) { }
				}
			}

		}
	}
}
