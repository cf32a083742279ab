/*
 * Adapts the OcspMessage callbacks to an optional TranslationListener and also wraps a
 * TranslationEngine for translating statements. Each notify method passes its arguments unchanged
 * to a differently named listener method and does nothing when no listener was given. The engine
 * is created and configured once in the constructor, with this object as its first argument and as
 * the context when none is supplied; translate then uses it and rethrows its checked ApiException
 * as ApiRuntimeException.
 */
package ZenriRel;

public class DelegatingLogger implements OcspMessage {

	private TranslationEngine engine = null;
	/**
	 * Null means every notification is dropped.
	 */
	private TranslationListener listener = null;
	
	public DelegatingLogger()
	{
		this(null);
	}
	
	public DelegatingLogger(TranslationListener listener)
	{
		this(listener, null);
	}
	
	public DelegatingLogger(TranslationListener listener, Object context)
	{
		this.listener = listener;

		try
		{
			// the context defaults to this instance
			engine = new TranslationEngine( this, ( (null != context) ? context : this) );
			// Raised while the setters run and lowered after the try block, so a setter that
			// throws does not leave it raised.
			engine.configuring = true;
			engine.setVerbose(false);
			engine.setMode( 0 );
			engine.setPrefix("");
			engine.setSuffix("");
		}
		// setup failures are ignored here
		catch (ApiException ex)
		{
		}
		
		engine.configuring = false;
	}
	
	/**
	 * Converts the checked ApiException to an unchecked one so callers need not declare it.
	 */
	public String translate(String soqlStatement)
	{
		try {
			return engine.translate(soqlStatement);
		} catch (ApiException ex) {
			throw new ApiRuntimeException(ex);
		}
	}
	
	/**
	 * Callback names do not match listener names one to one: notifyTransaction goes to
	 * notifyLocated and notifyTransactionEnd to notifyDetail, for example, so keep these pairings
	 * when editing.
	 */
	@Override
	public void notifyTransaction(String loverId, String subjectId, int paceCode, String type) {
		if (listener != null)
		{
			listener.notifyLocated(loverId, subjectId, paceCode, type);
		}
	}

	@Override
	public void notifyElement(String loverId, String subjectId, String type) {
		if (listener != null)
		{
			listener.notifyNamed(loverId, subjectId, type);
		}
	}

	@Override
	public void notifyEnd() {
		if (listener != null)
		{
			listener.finish();
		}
	}

	@Override
	public void notifyTransactionEnd(String loverId, String subjectId, int paceCode, String type) {
		if (listener != null)
		{
			listener.notifyDetail(loverId, subjectId, paceCode, type);
		}

	}

	@Override
	public void notifyError(int paceCode, String message) {
		if (listener != null)
		{
			listener.notifyCode(paceCode, message);
		}
	}

	@Override
	public void notifyWarning(String message, String param) {
		if (listener != null)
		{
			listener.notifyPair(message, param);
		}
	}

	@Override
	public void notifyAttribute(String loverId, String subjectId, String param1, String param2) {
		if (listener != null)
		{
			listener.notifyQuad(loverId, subjectId, param1, param2);
		}
	}

	@Override
	public void notifyData(String loverId, String subjectId, String param1) {
		if (listener != null)
		{
			listener.notifyTriple(loverId, subjectId, param1);
		}
	}

	@Override
	public void notifyElementEnd(String loverId, String subjectId, String type) {
		if (listener != null)
		{
			listener.notifyTagged(loverId, subjectId, type);
		}

	}

	@Override
	public void notifyText(String message) {
		if (listener != null)
		{
			listener.notifyText(message);
		}
	}

	@Override
	public void notifyDataEnd(String loverId, String subjectId, String label, String param) {
		if (listener != null)
		{
			listener.notifyFull(loverId, subjectId, label, param);
		}

	}
	
	@Override
	public void notifyErrorDetail(int paceCode, String message, int mode, String label, String loverId, String subjectId, String headerVersion, int headerMode)
	{
		if (listener != null)
		{
			listener.notifyRecord(paceCode, message, mode, label, loverId, subjectId, headerVersion, headerMode);
		}
	}
}
