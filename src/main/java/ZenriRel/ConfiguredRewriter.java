package ZenriRel;

// Normalises a statement with the connection's settings and fails on the errors the normalisation finds.
public class ConfiguredRewriter extends AbstractRewriter {
	private final ConnectionHolder holder;

	public ConfiguredRewriter(ConnectionHolder holder) {
		this.holder = holder;
	}

	@Override
	public boolean rewrite(ParsedStatement command) throws Exception {
		if (command == null || command.getStatement() == null)
			return false;
		QueryNormalizer normalizer = new QueryNormalizer();
		AbstractSourceObject before = command.getStatement();
		String text = before.toString();
		AbstractSourceObject after = normalizer.normalize(before, before, this.holder);
		if (normalizer.getError() != null)
			throw normalizer.getError();
		command.statement = after;
		return after != before || !text.equals(after.toString());
	}
}
