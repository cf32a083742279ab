package ZenriRel;

// A result that can tell how many rows it holds in its current page.
public interface RowCountAware {
	int getRowCountHint();
}
