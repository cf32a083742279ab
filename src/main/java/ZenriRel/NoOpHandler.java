package ZenriRel;

/**
 * Unsupported Operation implementation which does nothing
 */
class NoOpHandler implements ItemHandler {
	
	@Override
	public void addItem(ExecutionContext context, RsbItem handler)
			throws ApiException3 {
		//do nothing
	}

	@Override
	public void prepare(ExecutionContext context) throws ApiException3 {
		//do nothing
	}

}
