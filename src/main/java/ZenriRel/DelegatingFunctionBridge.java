/*
 * Forwards every function call to a DefaultFunctionDelegate built from the context given to
 * setContext. Until setContext has run, each method that returns a FunctionResult gives null and
 * each int method gives 0, so callers must set the context first to get real results.
 */
package ZenriRel;

public class DelegatingFunctionBridge extends FunctionBase implements FunctionHandler {
	private FunctionDelegate delegate;

	@Override
	public void setContext(ProviderApi context) {
		// The context must be a BindOptions, or the cast throws ClassCastException. Calling this
		// again replaces the earlier delegate.
		this.delegate = new DefaultFunctionDelegate((BindOptions)context);
	}

	@Override
	public FunctionResult invoke(int code, Object arg1, Object arg2,Object args)
	throws Exception {
		// The delegate stays null until setContext has been called.
		if(delegate != null){
			return delegate.invoke(code, arg1, arg2, args);
		}
		else{
			return null;
		}
	}

	@Override
	public FunctionResult invokeFlagged(int code, Object arg1, Object arg2, Object args, boolean flag) throws Exception {
		if(delegate != null){
			return delegate.invokeFlagged(code, arg1, arg2, args, flag);
		}
		else{
			return null;
		}
	}
	
	@Override
	public FunctionResult invokeInts(int i1, int i2, int i3, int i4) throws Exception {
		if(delegate != null){
			return delegate.invokeInts(i1, i2, i3, i4);
		}
		else{
			return null;
		}
	}
	
	@Override
	public FunctionResult invokeAlt(int code, Object a1, Object a2, Object a3, boolean flag) throws Exception {
		if(delegate != null){
			return delegate.invokeAlt(code, a1, a2, a3, flag);
		}
		else{
			return null;
		}
	}

	@Override
	public int measure(int a1, int a2, int a3, String text, boolean flag) {
		// Returning 0 when no delegate is set cannot be told apart from a delegate that itself
		// returns 0.
		if(delegate != null){
			return delegate.measure(a1, a2, a3, text, flag);
		}
		else{
			return 0;
		}
	}

	@Override
	public int getCode(int code) {
		if(delegate != null){
			return delegate.getCode(code);
		}
		else{
			return 0;
		}
	}
	
	@Override
	public int getKind(int kind) {
		if(delegate != null){
			return delegate.getKind(kind);
		}
		else{
			return 0;
		}
	}
	
	@Override
	public int getFlags(int kind)  {
		if(delegate != null){
			return delegate.getFlags(kind);
		}
		else{
			return 0;
		}
	}
}
