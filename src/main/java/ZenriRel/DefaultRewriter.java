package ZenriRel;

// The normalisation every statement gets: NOT pushed down to the comparisons, then the condition rules.
public class DefaultRewriter extends AbstractRewriter {
	private final AbstractRewriter[] steps = new AbstractRewriter[] { new NegationNormalizer(), new ConditionRewriter2() };

	@Override
	public boolean rewrite(ParsedStatement command) throws Exception {
		if (command == null || command.getStatement() == null)
			return false;
		String text = command.getStatement().toString();
		for (AbstractRewriter step : steps)
			step.rewrite(command);
		return !text.equals(String.valueOf(command.getStatement()));
	}
}
