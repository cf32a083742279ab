package ZenriRel;

// An ALTER TABLE ADD statement: the target table and the columns to add, rendered as `ALTER TABLE <t> ADD <columns>`.
public class StatementCommand extends AbstractSourceObject {
	private RecordSelector selector;
	private TableCommand command;

	public StatementCommand(ParseContext connection) {
		super(connection);
	}

	public void setSelector(RecordSelector selector) {
		this.selector = selector;
	}

	public void setTarget(SqlIdentifier target) {
		this.table = target;
	}

	public TableCommand getCommand() {
		return command;
	}

	public void replaceCommand(TableCommand command) {
		this.command = command;
	}

	@Override
	public void execute(Visitor visitor) throws Exception {
		visitor.visit(this);
	}

	@Override
	public Object clone() {
		StatementCommand copy = new StatementCommand(connection);
		copy.selector = selector;
		copy.command = command;
		copy.table = table == null ? null : (SqlIdentifier) table.clone();
		return copy;
	}

	@Override
	public String toString() {
		return "ALTER TABLE [" + table.getValue() + "] ADD " + selector;
	}
}
