/*
 * Upsert statement that sets operation code 8 under the name "UPSERT" only when enabled and a
 * handle value exists. It reports no batch support, and it fetches rows only while the connection
 * is not done.
 */
package ZenriRel;

class UpsertOperation extends BaseDmlOperation
{
    @Override
	public void prepare() throws Exception {
        super.prepare();
        if (this.enabled && this.handle.v() != null) {
            this.setOperation(8, "UPSERT");
        }
    }
    
    @Override
	protected boolean supportsBatch() {
        return false;
    }
    
    @Override
	public void process() throws Exception {
        if (!this.connection.isDone()) {
            this.prepareRows();
            // Rows are fetched only when preparation found some, so the previous rows stay when
            // there are none.
            if (this.hasRows()) {
                this.rows = this.nextRows();
            }
        }
    }
}
