package ZenriRel;

import java.util.Vector;

public class OperationExecutor implements Executable, NodeVisitor2 {
	
	private String operationName;
	private String description;
	private String text = "";
	private String suffix = "";
	private RsbItem parameters = new RsbItem();
	private ActionHandler operation;
	private OperationProcessor handler = null;
	private NodeVisitor2 delegate = null;
	
	public OperationExecutor( String elementName ) throws ParseException {						
		text = elementName;		
		description = LoaderUtil.resolveName( elementName, parameters );			
		operationName = description;
	}
	
	public OperationExecutor( ActionHandler action ) throws ParseException {			
		operation = action;
		description = LoaderUtil.nameOf( action );
		operationName = "RSBOperation";
	}
	
	@Override
	public void execute( ExecutionContext ctx, boolean mergeIn ) throws ParseException {		
		
		// Complete the parameters.
		parameters = new RsbItem();
		
		// Find the handler.
		if( operation == null ) {
			operation = ctx.lookupHandler( description );
		}
		LoaderUtil.resolveName( text + suffix, parameters );
					
		// Process the operation.
		processOperation( operation, ctx );		
	}
	
	private void runOperation( ActionHandler action, CallArgs args ) throws ParseException {
		
		// Look up the operation in the index.
		int hash = OperationIndex.indexOf( action );
		
		if( hash != -1 ) {
			OperationIndex.bind( new ItemWrapper( ( (ItemWrapper) args.getItem() ).getItem().subset( "*", true ) ), hash );
			ConfigMap[] properties = OperationIndex.propertiesAt( hash );
			
			for( int i = 0; i < properties.length; i++ ) {			
				args.getInput().addConfig( properties[ i ] );
				args.commit();
			}
			
			return;
		}		
		
		CloseableRegistry registry = null;
		
		if ( ( action instanceof Flushable ) && ( args.getOption( "interruptcallback" ) != null ) ) {
			registry = (CloseableRegistry) args.getOption( "interruptcallback" );
			registry.register( (Flushable) action );			
		}
		
		try {
			action.invoke( args );
		} finally {
			if ( registry != null ) {
				registry.unregister( (Flushable) action );
			}
		}			
	}		

	public void processOperation( ActionHandler operation, ExecutionContext ctx ) throws ParseException {
		
		if( handler == null ) {
			handler = new OperationProcessor( null, operationName );
			
			String name = operation.getOperationName();
			
			if( name != null ) {
				handler.addNames( new String[] { name } );
			}
		}
		
		if( ctx.frame.mode != null && ctx.frame.mode.equals( "info" ) ) {
			handler.handle( ctx );
			return;
		}
		
		// Inherit the values of the input item.
		parameters.addParent( ctx.getInputItem() );
		
		// Process the parameters.
		RsbItem in = handler.process( parameters, ctx );
				
		if( !handler.mergeInput ) {
			in.addParent( parameters );
		}
		
		ItemWrapper inWrapper = new ItemWrapper( in );
		ItemWrapper outWrapper = new ItemWrapper( ctx.getOutputItem() );
		ItemWrapper currentWrapper = new ItemWrapper( ctx.getCurrentItem() );
		RsbItem output = ctx.getCurrentItem();
		String errCode = handler.getName();
		delegate = ctx.getVisitor();
		
		if( !LoaderUtil.isBlank( errCode ) ) {
			outWrapper.setCode( errCode );
		}
		
		try {
			output.setRaw( "_path", (String) ctx.pathStack.peek() );
			runOperation( operation, new CallArgs( ctx, inWrapper, outWrapper, currentWrapper, this ) );			
		} catch ( Exception e ) {
			
			boolean hasCode = false;
			
			if ( e instanceof LocatedException ) {
				throw (LocatedException) e;
			} else if ( e instanceof ItemReadOnlyException ) {
				throw (ItemReadOnlyException) e;
			} else if ( e instanceof ParseException ) {
				
				if ( ( ( (ParseException) e).getCode() != null ) &&
						( ( (ParseException) e).getCode().length() != 0 ) ) {
					hasCode = true;
				}				
				if ( hasCode ) {
					throw (ParseException) e;
				} else {
					throw new ParseException( LoaderUtil.toErrorCode( description ), ( (ParseException) e).getMessage(), e );
				}
			} else {
				throw new ParseException( LoaderUtil.toErrorCode( description ), e.getMessage(), e );
			}						

		} finally {
			// Remove temp value.
			output.putValues( "_path", (Vector) null );					
		}		
	}

	@Override
	public void visit( ExecutionContext ctx, RsbItem current ) throws ParseException {
		RsbItem parent;
		RsbItem child;
		
		// Callback from an operation.
		if ( delegate != null ) {
			parent = ctx.getParentItem();
			child = ctx.getCurrentItem();
			
			if ( parent != child ) {
				parent.addParent( child );
			}
			
			delegate.visit( ctx, current );
		}
	}
	
}
