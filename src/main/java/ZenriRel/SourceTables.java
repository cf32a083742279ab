package ZenriRel;

// Questions about the source tables of a statement.
public final class SourceTables {
	private SourceTables() {
	}

	public static boolean isPassThrough(SqlIdentifier table) {
		return table != null && table.getTvf() != null;
	}
}
