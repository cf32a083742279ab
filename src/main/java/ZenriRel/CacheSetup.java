/*
 * Statement that tags itself with operation code 64 under the name "CACHECACHE" when enabled, and
 * produces its result from its statement text and arguments.
 */
package ZenriRel;

class CacheSetup extends Statement3 {
    @Override
	public void prepare() throws Exception {
        super.prepare();
        // The operation is set only after the base preparation and only when enabled; otherwise
        // the base setup is left as it is.
        if (this.enabled) {
            this.setOperation(64, "CACHECACHE");
        }
    }
    
    @Override
	public Result execute() throws Exception {
        final ResultFactory factory = new ResultFactory(this.connection);
        return factory.create(this.getStatementText(), this.arguments);
    }
}
