package ZenriRel;

// Marks a page provider that fetches a query result page by page; queries under it start from the first page instead of resuming a locator.
interface PagedQueryResult {
}
