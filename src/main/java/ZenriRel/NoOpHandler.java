package ZenriRel;

/**
 * Unsupported Operation implementation which does nothing
 */
class NoOpHandler implements OperationHandler {
	
	@Override
	public void a(ExecutionContext context, RsbItem handler)
			throws ApiException3 {
		//do nothing
	}

	@Override
	public void b(ExecutionContext context) throws ApiException3 {
		//do nothing
	}

}
