package ZenriRel;

// The RENAME action of an ALTER TABLE statement: the table's new name.
public class TableRefCommand extends TableCommand {
	private final ExpressionBuilder target;

	public TableRefCommand(ExpressionBuilder target) {
		this.target = target;
	}

	public ExpressionBuilder getTarget() {
		return target;
	}

	@Override
	public CommandType getKind() {
		return CommandType.RENAME_TABLE;
	}
}
