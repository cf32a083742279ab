package ZenriRel;

// The ADD action of an ALTER TABLE statement: the columns it adds to the table.
public class SourceCommand extends TableCommand {
	private final CloneableList<FieldExpression> extraColumns;

	public SourceCommand(CloneableList<FieldExpression> extraColumns) {
		this.extraColumns = extraColumns;
	}

	public CloneableList<FieldExpression> getExtraColumns() {
		return extraColumns;
	}

	@Override
	public CommandType getKind() {
		return CommandType.ADD_COLUMNS;
	}
}
