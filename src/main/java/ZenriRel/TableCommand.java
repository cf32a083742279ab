package ZenriRel;

// The action of an ALTER TABLE statement, told apart by its kind.
public abstract class TableCommand {
	public abstract CommandType getKind();
}
