package ZenriRel;

// Paging of Bulk API (v1) query results, read from the statement's settings: on when BulkPageSize is a positive row count, with BulkMaxPages pages at most and PK chunking as EnablePKChunking allows.
final class BulkPagingSupport {
	private BulkPagingSupport() {
	}

	public static boolean isPagingEnabled(Statement2 statement) {
		return statement != null && Strings.parseIntOrDefault(statement.getProperty("BulkPageSize"), 0) > 0;
	}

	public static PagingConfig getPagingConfig(Statement2 statement) {
		return new PagingConfig(Strings.parseIntOrDefault(statement.getProperty("BulkPageSize"), 0),
				Math.max(0, Strings.parseIntOrDefault(statement.getProperty("BulkMaxPages"), 0)),
				Strings.toBoolean(statement.getProperty("EnablePKChunking"), true));
	}
}
