package ZenriRel;

// How a paged Bulk API (v1) query job splits its results: rows per page, the most pages to read (0 for no limit) and whether PK chunking may be used.
public class PagingConfig {
	private final int pageSize;
	private final int maxPages;
	private final boolean chunkingAllowed;

	public PagingConfig(int pageSize, int maxPages, boolean chunkingAllowed) {
		this.pageSize = pageSize;
		this.maxPages = maxPages;
		this.chunkingAllowed = chunkingAllowed;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getMaxPages() {
		return maxPages;
	}

	public boolean isChunkingAllowed() {
		return chunkingAllowed;
	}
}
