package ZenriRel;

// Told each time a paged cursor is about to fetch its next page from the source.
public interface FetchCallback {
	void onFetch(Result cursor) throws Exception;
}
