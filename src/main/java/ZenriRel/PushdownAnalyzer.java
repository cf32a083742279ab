package ZenriRel;

// A capability checker that also takes the reports of the SOQL writer it drives: what SOQL can't express is left to the driver, never passed through or ignored.
public abstract class PushdownAnalyzer extends SqlCapabilityChecker implements ErrorHandler
{
	@Override
	public boolean isPassthrough()
	{
		return this.bulkStatement != null && this.bulkStatement.isPassThroughMode();
	}

	@Override
	public boolean ignoresUnsupported()
	{
		return false;
	}

	@Override
	public boolean isStrictMode()
	{
		return false;
	}
}
