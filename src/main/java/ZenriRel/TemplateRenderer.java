package ZenriRel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The renderTags handler - executes a given script and passes in an optional input item.
 */
public class TemplateRenderer implements NodeVisitor, TagHandler, NodeVisitor2 {
	
	static final ProviderNames renderTags = new ProviderNames( "render", "rsb:render", "api:render", "arc:render" );
	
	private String templateName = null;
	private TagElement definition;
	private TemplateParser templateExpr = null;
	private TemplateParser templateDataExpr = null;
	private TemplateParser inputExpr;
	private TemplateParser outputExpr;
	private TemplateParser toExpr;
	private TemplateParser saveAsExpr = null;
	ElementNode finallyBlock = null;
	private Vector catchBlocks = new Vector();
	private String errorMessage = null;
	private ParseException pendingError = null;	
	private RsbItem inputItem = new RsbItem( "rsb:render input item" );	
	private String onError = null;
	private String basePath = null;	
	private boolean runLocal = true;
	
	// Constructs a new TemplateRenderer based on the description given by the arc node.
	public TemplateRenderer( TagElement node ) throws LocatedException {
		TagAttribute attr;
		String name;		
		String value;
		Enumeration e;
		definition = node;
		templateName = renderTags.resolveName( definition );
		basePath = LoaderUtil.parentOf( definition.source.path );		
		catchBlocks = new Vector();
		e = node.attributes.elements();		
		
		while( e.hasMoreElements() ) {
			attr = (TagAttribute) e.nextElement();
			name = attr.getName();
			value = attr.getValue();
			
			if( name.equalsIgnoreCase( "templatedata" ) ) {
				templateDataExpr = new TemplateParser( value, definition );
			} else if ( name.equalsIgnoreCase( "in" ) || name.equalsIgnoreCase( "input" ) ) {
				inputExpr = new TemplateParser( value, definition ); 
			} else if ( name.equalsIgnoreCase( "out" ) || name.equalsIgnoreCase( "output" ) ) {
				outputExpr = new TemplateParser( value, definition ); 
			} else if ( name.equalsIgnoreCase( "to" ) ) {
				toExpr = new TemplateParser( value, definition );
			} else if ( name.equalsIgnoreCase( "saveas" ) ) {
				saveAsExpr = new TemplateParser( value, definition );
			} else if ( name.toLowerCase().startsWith( "runlocal" ) ) {				
				runLocal = value.toLowerCase().equals( "true" ) || value.toLowerCase().equals( "1" );		
			} else if ( name.equalsIgnoreCase( "onerror" ) ) {
				onError = value;
			} else if ( name.toLowerCase().startsWith( "template" ) ) {
				templateExpr = new TemplateParser( value, definition );				
			} else {				
				throw new LocatedException( getTemplateName(), "Unknown keyword parameter " + name + ".", definition );
			}			
		}
				
		
		if( templateExpr == null && templateDataExpr == null ) {			
			throw new LocatedException( getTemplateName(), "The parameter template must be specified.", definition );
		}

		if( errorMessage != null ) {					
			throw new LocatedException( getTemplateName(), errorMessage, definition  );
		}
	}

	@Override
	public void process( ExecutionContext ctx ) throws ParseException {		
		ctx.pushLocation( definition.location );
		ctx.pushTag( this );

		try {
			renderTemplate( this, ctx );
		} catch( ParseException e ) {
			ctx.recordError( this, e );
			throw e;
		} finally {
			ctx.popTag( this );
		}
	}

	public static void renderTemplate( TemplateRenderer renderer, ExecutionContext ctx ) throws ParseException {		
		ExecutionContext parent = ctx;		
		ExecutionContext renderContext;
		Loader loader;		
		byte[] result;		
		RsbItem item;
		Object parentItem = null;
		int n;
		String name;
		String target;
		OutputStream stream = null;
		
		try {			
			loader = renderer.resolveTemplate( ctx );
					
			// Verify that the script will not result in a runaway.
			if ( ctx.scope.includeStack.size() > 200 ) { 
				throw new LocatedException( renderer.getTemplateName(), "Unable to render template because scripts circular references.", renderer.definition );		
			}
			
			// Set up the rendering context.
			if ( renderer.saveAsExpr != null ) {
				String path = LoaderUtil.resolvePath( ctx, renderer.basePath, renderer.saveAsExpr.evaluate( ctx ) );
				
				try {
					stream = new FileOutputStream( path );
				} catch ( FileNotFoundException e ) {
					throw new LocatedException( renderer.getTemplateName(), "Unable to render template because: " + e.getMessage() + ".", renderer.definition );
				}
				
				renderContext = ctx.fork( renderer, null, stream, null );
			} else if ( ( renderer.toExpr != null ) || ( ( renderer.onError != null ) && ( StringUtils.containsIgnoreCase( renderer.onError, "clear" ) ) ) ) {
				stream = new ByteArrayOutputStream();
				renderContext = ctx.fork( renderer, null, stream, null );
			} else {			
				renderContext = ctx.fork( renderer, null, parent.getOutput(), null );
			}
			
			renderContext.scope = parent.scope;
			renderContext.settings = parent.settings;
			
			// Add any in-scope variables.
			for( int i=0; i<renderContext.settings.inheritedKeys.size(); ++i ) {
				name = (String) parent.settings.inheritedKeys.get( i );
				
				if ( parent.variables.get( name ) != null ) {
					renderContext.variables.put( name, parent.variables.get( name ) );
				}
			}
			
			item = renderContext.getItem( "_input" );			
			item.addParent( renderer.inputItem );
			
			// Resolve the input attribute, if specified.
			if( renderer.inputExpr != null ) {
				Vector list = LoaderUtil.splitList( StringUtils.normalize( renderer.inputExpr.evaluate( ctx ) ), null );
						
				for( int i = 0; i < list.size(); ++i ) {
					RsbItem source = ctx.findItem( (String) list.elementAt( i ) );
						
					if( source == null ) {
						throw new LocatedException( renderer.getTemplateName(), "Item " + list.elementAt( i ) + " used as an input item does not exist.", renderer.definition );	
					}

					item.addParent( source );
				}				
			}
			
			// Resolve the output attribute, if specified.
			if( renderer.outputExpr != null ) {
				Vector list = LoaderUtil.splitList( StringUtils.normalize( renderer.outputExpr.evaluate( ctx ) ), null );
				
				for( int i = 0; i < list.size(); ++i ) {
					RsbItem result2 = parent.getItem( (String) list.elementAt( i ) );					
					renderContext.variables.put( result2.name, result2 );
				}
			}
			
			// Finally execute the script.
			ctx.scope.includeStack.push( loader.getId() );
					
			try {
				// Execute the render.								
				loader.run( renderContext );				
				
				if ( stream instanceof ByteArrayOutputStream ) {				
					result = ( ( ByteArrayOutputStream ) stream ).toByteArray();
					
					try {
												
						if( result != null && result.length > 0 ) {
							if ( renderer.toExpr == null ) {
								parent.getOutput().write( result );
							} else {							
								target = renderer.toExpr.evaluate( ctx );
								n = target.indexOf( '.' );
								
								if ( n > 0 ) {
									item = ctx.getItem( target.substring( 0, n ) );
									target = target.substring( n + 1 );
								} else {
									item = ctx.getOutputItem();										
								}
								
								item.putValue( target, ByteConverter.toText( result ) );
							}
						}
					} catch( Exception e ) {
						throw new LocatedException( renderer.getTemplateName(), ErrorCodeException.messageOf( e ), renderer.definition );
					}
				}
			} catch( SkipException se ) {				 
			} catch( ParseException e ) {						
				boolean skipException = false;				
					
				try {
					skipException = renderer.handleError( e, ctx );
				} catch( ParseException e2 ) {
					renderer.pendingError = e2;
				}
					
				if( !skipException ) {
					// The error is rethrown after the finally block has run.
					renderer.pendingError = e;				
				}				
			} finally {
				ctx.scope.includeStack.pop(); // pop the script name off the callstack.
				
				try {
					renderer.runFinally( ctx );
				} finally {
					if( renderer.pendingError != null ) {
						ParseException pe = renderer.pendingError;
						renderer.pendingError = null;
						throw pe;
					}						
				}
			}									
		} finally {			
			if ( stream != null ) {
				try {
					stream.close();
				} catch ( IOException ex ) {
				}				
			}			
		}
	}

	// Executes the finally block (if one exists.)
	protected void runFinally( ExecutionContext ctx ) throws ParseException {
		if( finallyBlock != null ) {
			finallyBlock.process( ctx );
		}
	}

	// Passes the given exception to a catch block (if one exists.)
	protected boolean handleError( ParseException pe, ExecutionContext ctx ) throws ParseException {
		CatchHandler ch;		
		
		// Run the catch blocks in order until one of them handles the error.
		for( int i=0; i<this.catchBlocks.size(); ++i ) {
			ch = (CatchHandler) this.catchBlocks.elementAt( i );
			ch.setError( pe );
			ch.process( ctx );
			
			if( ch.isHandled() ) {
				// The handler handled the exception so we can stop processing.
				return true;
			}
		}
		
		return false;
	}
	
	// Finds the specified template.
	private Loader resolveTemplate( ExecutionContext ctx ) throws ParseException {
		Loader l = null;
		FileLoader fl;
		String source;
		String basePath = this.basePath;
		boolean isArchiveFile = false;
				
		if( templateDataExpr != null ) {
			source = templateDataExpr.evaluate( ctx );			
			l = new FileLoader( null );
			( (FileLoader) l ).initialize( basePath, null, source, null, null );
		} else {
			source = templateExpr.evaluate( ctx );
						
			// The prefix "template://" marks an archived template.
			if( source.startsWith( "template://" ) ) {					
				isArchiveFile = true;
				source = source.substring( "template://".length() );
			}					

			// The prefix "compiled://" is stripped.
			if( source.startsWith( "compiled://" ) ) {
				source = source.substring( "compiled://".length() );				
			}					
						
			String search2 = LoaderUtil.resolveName( source, inputItem );						

			if( !isArchiveFile && search2 != null && ( search2.endsWith( ".xlsx" ) || search2.endsWith( ".xltx" ) ) ) {
				isArchiveFile = true;
			}
						
			source = search2;							
			
			// Resolve any filename that starts with a '~'.
			if ( source.indexOf( '~' ) != -1 ) {
				source = LoaderUtil.expandTilde( ctx, source );
			} else if( basePath != null ) { // Otherwise we prepend the current path.
				source = LoaderUtil.resolvePath( ctx, basePath, source );
			}
			
			if ( !runLocal ) {
				basePath = LoaderUtil.parentDir( source );
			}						
			
			if( isArchiveFile ) {
				InputStream vIn = ctx == null ? null : ctx.openTemplateStream( source );					

				// Load the file as an archived file.
				if ( vIn != null ) {
					l = new ArchiveLoader( source, new File( source ).getParent() );
					( (ArchiveLoader) l ).open( vIn );								
				} else {
					l = new ArchiveLoader( source, basePath );
					( (ArchiveLoader) l ).open();
				}
			} else {				
																		
				if ( RuntimeOptions.isEnabled( 1 ) ) {
					l = LoaderUtil.findResource( ctx, source, basePath );
				}
				
				if( l == null ) {
					l = LoaderUtil.findLoader( ctx, source, basePath, source );
				}

				if( l == null ) {
					l = LoaderUtil.findResource( ctx, source, basePath );
				}

				if( l == null ) {
					fl = new FileLoader( source, basePath );

					if( !fl.exists() ) {
						throw new ParseException( "rsb:parse", "The file '" + search2 + "' does not exist." );
					}

					fl.load();
					l = fl;
				}
			}
		}
		
		return l;
	}
	
	@Override
	public void visit( TagElement node ) throws LocatedException {
		
		if( node.handler instanceof CatchHandler ) {			
			definition.addChild( node );
			this.catchBlocks.addElement( node.handler );
		} else if( node.handler instanceof ElementNode ) {
			if( this.finallyBlock != null ) {
				// There is already a finally block defined.
				throw new LocatedException( ProviderNames.qualify( getTemplateName(), "script" ), ProviderNames.qualify( getTemplateName(), "finally" ) + " can not be repeated within a " + ProviderNames.qualify( getTemplateName(), "script" ) + " section.", definition );
			}
			
			this.finallyBlock = (ElementNode) node.handler;
			definition.addChild( node );
		} else {									
			this.errorMessage = "Only " + ProviderNames.qualify( getTemplateName(), "catch" ) + " or " + ProviderNames.qualify( getTemplateName(), "finally" ) + " may be used within " + getTemplateName() + ".";			
		}		
	}

	@Override
	public void visit( ExecutionContext ctx, RsbItem currentItem ) throws ParseException {
	}
	
	public String getTemplateName() {
		return this.templateName;
	}	
	
}
