/*
 * Runs a provider operation named by a call-style tag and feeds each row it emits through the
 * tag's child elements. The constructor turns the tag's attributes into template parsers. At run
 * time, prepare evaluates those parsers into HTTP, proxy, paging, input, output and meta settings
 * and pushes them onto the execution context before the operation executes. The operation hands
 * rows back through visit, which keeps only the requested page and runs the children once per row.
 * Catch, header, footer, empty and finally children are detached at parse time and kept in fields.
 * The outer finally of runOperation pops each push that its flag records, restores the session
 * auth token and puts the named item and meta records back.
 */
package ZenriRel;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Serves three roles: run-time handler (process), per-row visitor called back by the operation
 * (visit with an item), and parse-time visitor over child tags (visit with a TagElement).
 */
public class FeedOperation implements NodeVisitor, TagHandler, NodeVisitor2{
	
	/**
	 * Tag names handed to resolveName when the constructor derives this tag's name, which getName
	 * then returns for error messages.
	 */
	static final ProviderNames CALL_ALIASES = new ProviderNames("call", "rsb:call", "api:call", "arc:call");

    private String name = null;
    /**
     * Keys made by ctx.newItemKey in prepare for this run's meta and output items, removed from
     * the context items in runOperation's finally.
     */
    protected String metaKey = null;
    protected String outputKey = null;
    /**
     * Parser for the authtype attribute; prepare maps its value to authConfig.authScheme, 0 for
     * basic and 1 for digest.
     */
    protected TemplateParser authType = null;
    /**
     * CatchHandler instances collected by visit(TagElement), tried in insertion order by
     * handleError.
     */
    protected Vector  handlers;
    /**
     * At most one; a second one makes visit(TagElement) throw. It runs after every row in
     * processRecordBody, even when the row failed.
     */
    protected ElementNode finallyScript = null;
    /**
     * When true, runChildren flushes the current item after the children have run.
     */
    private boolean flushPending = false;
    /**
     * When set, prepare defaults feedFormat to "feed", and runOperation stores feedUrl under this
     * name in paramsRecord and visits outputRecord once more.
     */
    public String feedName = null;
    /**
     * Set once the feed has been published; after that, saveFeedRecords returns without saving.
     */
    protected boolean feedWritten = false;
    /**
     * Path parser from the return or diff attribute; when present, runOperation copies that file's
     * items through runFeedCopy and does not execute the operation.
     */
    protected TemplateParser feedSource;
    
    /**
     * Empty-node handler, run only when no row at all reached visit.
     */
    protected TagHandler nextHandler = null;
    
    protected TemplateParser pageParam;
    protected TemplateParser pageSizeParam;
    /**
     * Set by visit for every row, including rows outside the page; chooses between the footer and
     * the empty handler after execution.
     */
    protected boolean itemsLoaded;
    /**
     * False until the first in-page row, which runs the header handler and gets an empty
     * separator.
     */
    protected boolean rowWritten = false;
    /**
     * Attribute name from the cache or save attribute. It is the prefix of feedUrl and the key
     * that finishOutput writes into the _feeds item.
     */
    protected String feedFormat = null;
    protected HeaderNode preHandler = null;
    /**
     * Formatter looked up from formatParam in prepare; together with outputStream it writes a
     * header, one block per row and a footer.
     */
    protected TextResolver formatter = null;
    protected TemplateParser formatParam = null;
    /**
     * When true, runOperation skips executing the operation, and the paged-feed branches treat the
     * run as having no rows.
     */
    protected boolean noRecords = false;
    /**
     * Merged copy of every item named by the in attribute, built in prepare and pushed as input.
     */
    protected RsbItem inputReference;
    protected TemplateParser inputParam;
    /**
     * Counts every row visited since prepare reset it; it is 1 for the first row.
     */
    protected int rowCount = 0;
    
    protected FooterNode postHandler = null;
    /**
     * Copied from the definition and set on the context by process before each run.
     */
    protected int transactionLevel = 1;
    
    /**
     * Holds _op, _index, _separator and the feed name entry. It is a parent of outputRecord, so
     * children reading the output item can see these values.
     */
    protected RsbItem paramsRecord = new RsbItem("rsb:call magicattrs", false, false);

    /**
     * Base name passed to ctx.newItemKey for the meta item of each run.
     */
    public String metaName = "_meta";
    /**
     * Fresh item pushed as meta for the run, with the named meta item added as its parent.
     */
    protected RsbItem metaCache;
    protected TemplateParser metaParam;
    protected TemplateParser httpMethodParam;
    protected TagElement definition;
    protected RsbItem metaItem;
    /**
     * Item named by the out or item attribute. It becomes a parent of outputRecord and is put back
     * under its name in runOperation's finally.
     */
    protected RsbItem itemRecords;
    protected RsbItem outputRecord;
    protected TemplateParser itemParam;
    /**
     * Replaced by LoaderUtil.loadOperation in every prepare.
     */
    public Executable operation = null;
    protected String label = null;
    public TemplateParser opParam;
    protected TemplateParser headersParam;
    public String outName = "_out";
    
    
    /**
     * 1-based page number, with pageLength rows per page; pageLength stays -1 until prepare
     * enables paging.
     */
    protected int pageStart = 1;
    protected int pageLength = -1;
    protected boolean paged = false;
    protected TemplateParser passwordParam;
    /**
     * These flags record which pushes prepare completed, so runOperation's finally pops only
     * those; prepare clears them at its start.
     */
    protected boolean visitorPushed;
    protected boolean inputPushed;
    protected boolean metaPushed;
    protected boolean outputPushed;
    private boolean httpSettingsPushed;
    
    /**
     * Stream captured from ctx.getOutput in prepare, written by the formatter methods.
     */
    protected OutputStream outputStream = null;
    /**
     * Rows saved for the cached feed: a copy of the meta item at index 0, then one copy per saved
     * row.
     */
    protected Vector feedRecords = null;
    /**
     * Cache URL built in prepare from feedFormat, the op and the serialized request.
     */
    protected String feedUrl = null;
    protected TemplateParser userParam;
    protected TemplateParser authTokenParam;
    /**
     * Session auth token as it was before prepare, written back in runOperation's finally.
     */
    private String savedAuthToken = null;
    /**
     * One HttpSettings object reused across runs; prepare fills it and pushes it, and
     * runOperation's finally pops it.
     */
    private HttpSettings authConfig;
    /**
     * Comma-separated list that prepare sets as values on outputRecord.
     */
    private String ignorePrefix;
    /**
     * Parser for the separator written between rows; without it, rows after the first get ",".
     */
    private TemplateParser separatorParam;
    private String providerName;
    private String basePath;
    private TemplateParser proxyHostParam;
    private TemplateParser proxyPortParam;
    private TemplateParser proxyUserParam;
    private TemplateParser proxyPasswordParam;
    private TemplateParser proxyAuthTypeParam; //basic|digest
    private TemplateParser proxySslTypeParam; //auto|always|never|tunnel
    private TemplateParser sslProtocolsParam;
    
    /**
     * Maps each non-empty attribute to exactly one field, then checks which attributes must appear
     * together. Literal values are validated here, and formatted ones later in prepare.
     */
    public FeedOperation(TagElement source) throws LocatedException{
    	this.authConfig = new HttpSettings();
    	this.itemsLoaded = false;
    	this.proxyHostParam = null;
    	this.proxyPortParam = null;
    	this.proxyUserParam = null;
    	this.proxyPasswordParam = null;
    	this.proxyAuthTypeParam = null;
    	this.proxySslTypeParam = null;
    	this.sslProtocolsParam = null;
    	this.separatorParam = null;
    	
    	definition = source;
    	// name must be set first because every error thrown below calls getName.
    	name = CALL_ALIASES.resolveName(source);
    	transactionLevel = definition.transactionLevel;
        providerName = definition.getScheme();
        // Directory of the defining script, used later by runFeedCopy to resolve the operation
        // path.
        basePath = LoaderUtil.parentOf(definition.source.path);
        int count = 0;
        handlers = new Vector();
        // Defaults the meta item name to _meta; a meta attribute replaces it.
        metaParam = new TemplateParser("_meta", definition);
        for(Enumeration enumeration = source.attributes.elements(); enumeration.hasMoreElements(); count++){
        	TagAttribute entry = (TagAttribute)enumeration.nextElement();
        	String param = entry.getName();
        	String value = entry.getValue();
        	// Attributes with empty values are skipped entirely, so even an unknown name with an
        	// empty value passes.
        	if(!LoaderUtil.isEmpty(value)){
        		String lcparam = LoaderUtil.lower(param);
        		// Prefix test on the lower-cased name, so op, Op and operation all land here.
        		if(lcparam.startsWith("op")){
        			opParam = new TemplateParser(value, definition);
        		    continue;
        		}
        		if(param.equalsIgnoreCase("in") || param.equalsIgnoreCase("input")){
        			inputParam = new TemplateParser(value, definition);
        			continue;
        		}      
        		if(param.equalsIgnoreCase("out") || param.equalsIgnoreCase("output")){                	 
        			itemParam = new TemplateParser(value, definition);
        			continue;
        		}
        		if(param.equalsIgnoreCase("meta")){
        			metaParam = new TemplateParser(value, definition);
        		    continue;
        		}
        		if(param.equalsIgnoreCase("return") || param.equalsIgnoreCase("diff")){
        			feedSource = new TemplateParser(value, definition);
        			continue;
        		}
        		if(param.equalsIgnoreCase("format")){
        			formatParam = new TemplateParser(value, definition);
        			continue;
        		}
        		if(param.equalsIgnoreCase("cache") || param.equalsIgnoreCase("save")){
        			// The value must parse as a plain attribute name, not an indexed or wildcard
        			// one; only its name part is kept.
        			AttributeName attr = LoaderUtil.parseAttribute(value);
        			if(attr == null || attr.indexed || attr.wildcard)
        				throw new LocatedException(getName(), "Invalid attribute name in feed parameter of " + getName() + " Name used :" + feedFormat, definition);
        			feedFormat = attr.name;
        			continue;
        		}
        		if(param.equalsIgnoreCase("page")){
        			pageParam = new TemplateParser(value, definition);
        			continue;
        		}
        		if(param.equalsIgnoreCase("ignoreprefix")){
        			ignorePrefix = value;
        			continue;
        		}
        		if(param.equalsIgnoreCase("user")){
        			userParam = new TemplateParser(value, definition);
        			continue;
        		}
        		if(param.equalsIgnoreCase("authtoken")){
        			authTokenParam = new TemplateParser(value, definition);
        			continue;
        		}
        		if(param.equalsIgnoreCase("httpMethod")){
        			httpMethodParam = new TemplateParser(value, definition);
        			continue;
        		}
        		if(param.equalsIgnoreCase("password")){
        			passwordParam = new TemplateParser(value, definition);
        			continue;
        		}
        		// This prefix test is on the name as written, so "separator" matches but
        		// "Separator" reaches the unknown-keyword error.
        		if(param.startsWith("sep")){
        			separatorParam = new TemplateParser(value, definition);
        			continue;
        		}
        		if(param.equalsIgnoreCase("http_headers")){
        			headersParam = new TemplateParser(value, definition);
        			continue;
        		}
        		if(param.equalsIgnoreCase("authtype")){
        			authType = new TemplateParser(value, definition);
                    // Only literal values are checked here; a formatted value is checked when
                    // prepare evaluates it.
                    if(!authType.isFormatted() && !value.equalsIgnoreCase("basic") && !value.equalsIgnoreCase("digest"))
                        throw new LocatedException("http:auth", "Only 'basic' and 'digest' authentication schemes are supported in this version.", definition);
                    continue;
                }
                if(param.equalsIgnoreCase("pagesize")){
                	pageSizeParam = new TemplateParser(value, definition);
                	continue;
                }
                // item sets in and out to the same name; it is rejected if in or out was already
                // seen.
                if(param.equalsIgnoreCase("item")){
                	if(inputParam != null || itemParam != null)
                		throw new LocatedException(getName(), "Either parameters in & out or parameter item can be specified, not both.", definition);
                    inputParam = new TemplateParser(value, definition);
                    itemParam = new TemplateParser(value, definition);
                    continue;
                }
                if(param.equalsIgnoreCase("proxyHost")){
                    proxyHostParam = new TemplateParser(value, definition);
                    continue;
                }
                if(param.equalsIgnoreCase("proxyPort")){
                	proxyPortParam = new TemplateParser(value, definition);
                	continue;
                }
                if(param.equalsIgnoreCase("proxyuser")){
                	proxyUserParam = new TemplateParser(value, definition);
                	continue;
                }
                if(param.equalsIgnoreCase("proxyPassword")){
                	proxyPasswordParam = new TemplateParser(value, definition);
                	continue;
                }
                if(param.equalsIgnoreCase("proxyAuthType")){
                	proxyAuthTypeParam = new TemplateParser(value, definition);
                    if(!proxyAuthTypeParam.isFormatted() && !value.equalsIgnoreCase("basic") && !value.equalsIgnoreCase("digest"))
                        throw new LocatedException("proxy:auth", "Only 'basic' and 'digest' authentication schemes are supported in this version.", definition);                	
                	continue;
                }
                if(param.equalsIgnoreCase("proxySSLType")){
                    proxySslTypeParam = new TemplateParser(value, definition);
                    String st = LoaderUtil.lower(value);
                    // Checks prefixes, so "automatic" is accepted through "auto".
                    if(!proxySslTypeParam.isFormatted() && !st.startsWith("auto") && !st.startsWith("always") && !st.startsWith("never") && !st.startsWith("tunnel"))
                        throw new LocatedException("proxy:ssl", "Only 'automatic', 'always', 'never' and 'tunnel' proxy types are supported in this version.", definition); 
                    continue;
                }
                if(param.equalsIgnoreCase("sslEnabledProtocols")){
                    sslProtocolsParam = new TemplateParser(value, definition);
                    continue;
                }
                // Any other non-empty attribute fails the load.
                throw new LocatedException(getName(), "Unknown keyword parameter " + param + ".", definition);
        	}
        }
        if(operation == null && opParam == null)
        	throw new LocatedException(getName(), "The parameter op must be specified.", definition);
        // An HTTP method needs an input item to send.
        if(httpMethodParam != null && inputParam == null)
        	throw new LocatedException("http:method", "Input item (parameter in) must be specified when HttpMethod parameter is used. ", definition);
        // user, password and authtype must be all present or all absent, and the same holds for
        // the three proxy parameters. For example, user and password without authtype raises the
        // http:auth error. The constructor returns normally only after both groups pass.
        if((userParam == null && passwordParam == null && authType == null) || (userParam != null && passwordParam != null && authType != null)){
        	if((proxyUserParam == null && proxyPasswordParam == null && proxyAuthTypeParam == null) || (proxyUserParam != null && proxyPasswordParam != null && proxyAuthTypeParam != null))
        		return;
        	throw new LocatedException("proxy:auth", "All the parameters 'proxyuser', 'password' and 'proxyauth' are required for proxy authentication.", definition);
        } else {
        	throw new LocatedException("http:auth", "All the parameters 'user', 'password' and 'auth' are required for http authentication.", definition);
        }
    }
    
    /**
     * Appends a copy of the current item to feedRecords, adding a copy of the meta item first when
     * the list is empty. The guard lets a row through only when a cache format is set, or when
     * paging is on and records exist, and only while the feed is unwritten. Those are the same
     * conditions under which prepare created feedRecords.
     */
    protected void saveFeedRecords(ExecutionContext ctx)
    throws ApiException3
	{
			if((feedFormat == null) && (!paged || noRecords) || feedWritten)
				return;
			if(feedRecords.size() == 0){
				RsbItem meta;
				(meta = new RsbItem(getName() + " saved feed - meta")).mergeFrom(ctx.getMetaItem(), false);
				feedRecords.add(0, meta);
			}
			try{
				RsbItem saved;
				(saved = new RsbItem(getName() + " saved_feed")).mergeFrom(ctx.getCurrentItem(), false);
				feedRecords.add(saved);
			} catch(Exception er) {

			}
	}
    
    public void setFlushPending(boolean par1)
    {
        flushPending = par1;
    }
    
    /**
     * Writes the formatter's header once per run, before execution. The op is set on the meta item
     * as "operation" for the render and cleared in finally, so it does not stay on meta.
     */
    protected void writeFormattedOperation(ExecutionContext ctx) 
    throws ApiException3{
        if(formatter == null || outputStream == null)
            return;
        RsbItem meta;
        meta = ctx.getMetaItem();
        meta.setRaw("operation", paramsRecord.tryGetValue("_op", true));
        try {
			String st = formatter.render(new ItemConfigMap(ctx.getMetaItem()), null);
			if(!LoaderUtil.isEmpty(st))
			    outputStream.write(ByteConverter.toBytes(st));
		} catch (IOException ex) {
			throw new ApiException3(getName(), "Could not write the formatted output as RSBTemplate response. The write failed becasue of the following error. " + ErrorCodeException.messageOf(ex));
		}
		finally{
			meta.putValues("operation", (Vector) null);
		}
    }
    
    /**
     * Writes formatter.getName() as closing text. runOperation calls it from a finally, so it is
     * also written after a failed execution.
     */
    protected void writeFormatterFooter() throws ApiException3{
    	if(formatter == null || outputStream == null)
            return;
        try {
			String st = formatter.getName();
			if(!LoaderUtil.isEmpty(st))
			    outputStream.write(ByteConverter.toBytes(st));
		} catch (IOException ex) {
			throw new ApiException3(getName(), "Unable to write feed formatter output to template stream.");
		}   	
    }
    
    @Override
    public void process(ExecutionContext ctx) throws ApiException3
    {
    	// The tag is pushed for the run, and any ApiException3 is recorded against it before being
    	// rethrown.
    	ctx.setTransactionLevel(transactionLevel);
    	ctx.pushTag(this);
    	try{
    		runOperation(this, ctx);
    	} catch(ApiException3 er){
    		ctx.recordError(this, er);
    		throw er;
    	} finally{
    		ctx.popTag(this);
    	}
    }

    /**
     * Static driver taking the feed explicitly: prepare, header, then either the file copy or the
     * operation, then footer text, handlers, feed publishing and cleanup in nested finally blocks.
     */
    public static void runOperation(FeedOperation feed, ExecutionContext ctx)
    throws ApiException3{
    	boolean errorOccured = false;
        try{
        	feed.prepare(ctx);
            feed.writeFormattedOperation(ctx);
            try{
                try{
                	// A return/diff source replaces execution: the file's items are emitted and
                	// the operation is not run.
                	if(feed.feedSource != null){
                        feed.runFeedCopy(ctx);
                        return;
                	}
                	// afterExecute is a hook called before execution when paging is on; it is
                	// empty in this class.
                	if(feed.paged)
                        feed.afterExecute(ctx);
                    if(!feed.noRecords)
                        feed.operation.execute(ctx, false);
                    return;
                } catch(BreakException er){
                	return;
                } catch(ApiException3  er){
                    ApiException3 ae[] = {null};
                    // handleError returns true when the error was handled, so errorOccured means
                    // unhandled. The replacement exception from a failing handler wins over the
                    // original.
                    errorOccured = !feed.handleError(er, ctx, ae);
                    if(errorOccured)
                        if(ae[0] == null)
                            throw er;
                        else
                            throw ae[0];
                }catch(Exception er){
                	String op = feed.paramsRecord.tryGetValue("_op", true);
                	String s;
                	if(op == null)
                	    s = "";
                	else
                	    s = op + " ";
                	throw new LocatedException(feed.getName(), "Operation " + s + "failed with the error: " + ErrorCodeException.messageOf(er), feed.definition);
                }
            } finally{
        	    feed.writeFormatterFooter();
        	    try{
        	        // After an unhandled error, neither handler runs. Otherwise the footer handler
        	        // runs if any row was visited, and the empty handler runs if none was.
        	        if(!errorOccured){
	        	        if(feed.itemsLoaded)
	        	            feed.runPostHandler(ctx);
	        	        if(!feed.itemsLoaded)
	        	        	feed.runNextHandler(ctx);
				    }
        	    } catch(ApiException3 er){
        	        ApiException3 ae[] = {null};
        	        errorOccured = !feed.handleError(er, ctx, ae);
        	        if(errorOccured)
        	            if(ae[0] == null)
        	                throw er;
        	            else
        	                throw ae[0];
        	    } finally{
        	        // Publishes the cached feed only for runs without an unhandled error that
        	        // cache or page with records.
        	        if(!errorOccured && (feed.feedFormat != null || feed.paged && !feed.noRecords))
        	            feed.finishOutput(ctx);
        	        // Stores the cache URL under the feed name, marks the feed written so
        	        // saveFeedRecords stops, and sends outputRecord through visit once more.
        	        if(feed.feedName != null){
        	            feed.paramsRecord.putValue(feed.feedName, feed.feedUrl);
        	            feed.feedWritten = true;
        	            feed.visit(ctx, feed.outputRecord);
        	        }
                }
            }
        } finally
        {
        	// Only what prepare actually pushed is popped, so a prepare that failed partway leaves
        	// the context as it was.
        	if(feed.visitorPushed)
        		ctx.popVisitor();
        	if(feed.inputPushed)
        		ctx.popInput();
        	if(feed.outputPushed)
                ctx.popOutput();
        	if(feed.outputKey != null)
        	    ctx.getItems().remove(feed.outputKey);
        	if(feed.metaKey != null)
        	    ctx.getItems().remove(feed.metaKey);
        	if(feed.metaPushed)
        	    ctx.popMeta();
        	// Restores the token even when authtoken never changed it.
        	ctx.session.authToken = feed.savedAuthToken;
        	
            if(feed.httpSettingsPushed)
            	ctx.popHttpSettings(feed.authConfig);
        	
            // prepare put outputRecord and metaCache under these names; the original items go back
            // under the same names, evaluated again.
            if(feed.itemParam != null && feed.itemRecords != null){
        	     String s = LoaderUtil.normalizeName(feed.itemParam.evaluate(ctx));
        	     ctx.getItems().put(s, feed.itemRecords);
            }
        	
            if(feed.metaParam != null && feed.metaItem != null){
            	 String s = LoaderUtil.normalizeName(feed.metaParam.evaluate(ctx));
            	 ctx.getItems().put(s, feed.metaItem);
            }
        }
    }
    
    protected void runPreHandler(ExecutionContext ctx)
    throws ApiException3
    {
        if(preHandler != null)
            preHandler.process(ctx);
    }
    
    protected void runPostHandler(ExecutionContext ctx)
    throws ApiException3
    {
        if(postHandler != null)
            postHandler.process(ctx);
    }

    protected void runNextHandler(ExecutionContext ctx)
    throws ApiException3
    {
        if(nextHandler != null)
            nextHandler.process(ctx);
    }
    
    /**
     * Runs each remaining child's handler in document order. Children detached by
     * visit(TagElement) are no longer in this list.
     */
    protected void runChildren(ExecutionContext ctx)
    throws ApiException3
    { if(definition != null){
        Vector elements = definition.getChildren();
        for(int i = 0; i < elements.size(); i++){
        	TagElement child = (TagElement)elements.get(i);
            TagHandler dispatcher = (TagHandler)child.handler;
            if(dispatcher != null)
                dispatcher.process(ctx);
        }
    }
    if(flushPending)
        ctx.flush(ctx.getCurrentItem());
    }
    
    /**
     * The counter and itemsLoaded are updated before the page check, so skipped rows still count.
     */
    @Override
    public void visit(ExecutionContext ctx, RsbItem item) throws ApiException3{
    	rowCount++;
    	itemsLoaded = true;
        // skip rows outside the requested page
        if(paged && (rowCount <= (pageStart - 1) * pageLength || rowCount > pageStart * pageLength)){
            return;
        }
        if(item == null)
            return;
        // While a named feed is still unwritten, the row is only saved and does not run through
        // the children.
        if(feedName != null && !feedWritten)
            saveFeedRecords(ctx);
        else
            processRecordBody(ctx, item);
    }
    
        /**
         * Makes the row both input and output, runs the header before the first in-page row, sets
         * the separator, runs the children and writes the formatted row. The finally script and
         * the pops still run when something fails.
         */
        protected void processRecordBody(ExecutionContext ctx, RsbItem originalitem) throws ApiException3
        {
            // Runtime option 10 exposes the row's count to the children as _index.
            if(RuntimeOptions.isEnabled(10))
                paramsRecord.putValue("_index", "" + rowCount);
            
            try{
            	ctx.pushInput(originalitem);
            	ctx.pushOutput(originalitem);
            	
            	if(!rowWritten)
                    runPreHandler(ctx);
            	
            	// Context option 8 turns separators off. Otherwise the first row gets "", and each
            	// later row gets "," or the evaluated separator.
            	if(!ctx.hasOption(8)){
            	    String separator = "";
            	    if(rowWritten)
            	        if(separatorParam == null)
            	            separator = ",";
            	        else
            	            separator = separatorParam.evaluate(ctx);
            	    paramsRecord.setRaw("_separator", separator);
            	}
            	rowWritten = true;
                runChildren(ctx);
                if(formatter != null && outputStream != null)
                    writeRecordFormatted(originalitem);
                saveFeedRecords(ctx);
            }
            catch(ContinueOutsideLoopException er){
            }
            catch(ApiException3 er){
                ApiException3 ae[] = {null};
                if(!handleError(er, ctx, ae))
                	if(ae[0] == null)
                        throw er;
                    else
                    	throw ae[0];
            }
            finally
            {
            	// Nested finally blocks make the pops happen even when the finally script throws.
            	try{
                if(finallyScript != null)
                    finallyScript.process(ctx);
                }finally{
                // The row's values are filtered out after use unless the session keeps items and
                // runtime option 40 is off.
                if(ctx.session == null || !ctx.session.keepItems || RuntimeOptions.isEnabled(40))
                    originalitem.setFilter("*");
                ctx.popInput();
	            ctx.popOutput();
            }
           }
        }
    
	protected void writeRecordFormatted(RsbItem originalitem) throws ApiException3
	{
        if(formatter == null || outputStream == null)
            return;
        try{
	        // Renders from a deep copy of the row, not from the row itself.
	        String str = formatter.render(new ItemConfigMap(RsbItem.deepCopy(originalitem, false)));
	        if(!LoaderUtil.isEmpty(str))
                outputStream.write(ByteConverter.toBytes(str));
        }catch(IOException ex){
             throw new ApiException3(getName(), "Could not write the formatted output as RSBTemplate response. The write failed becasue of the following error. " + ErrorCodeException.messageOf(ex));
        }
	}
	
    /**
     * Returns true when the error is handled. onError is asked first; then each catch handler gets
     * the error and runs, in order, until one reports it handled. If onError or a handler throws,
     * that exception is stored in ae[0] and false is returned. If nothing handles the error, ae[0]
     * stays null and the caller rethrows the original.
     */
    private boolean handleError(ApiException3 er, ExecutionContext ctx, ApiException3 ae[])
    throws ApiException3
    {
        try{
            if(onError(er, ctx))
                return true;
        }
        catch(ApiException3 ex){
            ae[0] = ex;
            return false;
        }
        boolean errorOccured = false;
        try{
            for(int i = 0; i < handlers.size(); i++){
                CatchHandler handler = (CatchHandler)handlers.elementAt(i);
                handler.setError(er);
                handler.process(ctx);
                if(handler.isHandled()){
                    errorOccured = true;
                    return errorOccured;
                }
            }
            return errorOccured;
        }
        catch(ApiException3 ex)
        {
            ae[0] = ex;
        }
        return false;
    }
    
    /**
     * Hook for subclasses to claim an error; returning true stops the catch handlers from running.
     */
    protected boolean onError(ApiException3 er, ExecutionContext ctx)
    throws ApiException3
    {
        return false;
    }
    
    protected void prepare(ExecutionContext ctx) throws ApiException3{
    	// Per-run flags are reset first, so cleanup in runOperation never pops something pushed in
    	// an earlier run.
    	rowWritten = false;
        itemsLoaded = false;
        rowCount = 0;
        outputPushed = false;
        inputPushed = false;
        metaPushed = false;
        visitorPushed = false;
        httpSettingsPushed = false;
        
    	String op = opParam.evaluate(ctx);
        try{
            paramsRecord.setRaw("_op", op);
            // A load failure is rethrown as a located error naming the op.
            operation = LoaderUtil.loadOperation(ctx, providerName, op);
        }catch(ApiException3 er){
        	throw new LocatedException(getName(), "Unable to load the operation " + op + "." + er.getMessage(), definition);
        }
        if(feedName != null && feedFormat == null)
        	feedFormat = "feed";
        authConfig.operation = opParam.evaluate(ctx);
        // The token is saved before authtoken may replace it in the session.
        savedAuthToken = ctx.session.authToken;
        if(userParam != null)
        	authConfig.user = userParam.evaluate(ctx);
        if(passwordParam != null)
            authConfig.password = passwordParam.evaluate(ctx);
        if(authTokenParam != null){
        	authConfig.authToken = authTokenParam.evaluate(ctx);
        	ctx.session.authToken = authConfig.authToken;
        }
        if(httpMethodParam != null)
        	authConfig.httpMethod = httpMethodParam.evaluate(ctx);
        if(authType != null){
            String st = authType.evaluate(ctx);
            if(st.equalsIgnoreCase("basic"))
            	authConfig.authScheme = 0;
            else if(st.equalsIgnoreCase("digest"))
            	authConfig.authScheme = 1;
            else
                throw new LocatedException("http:auth", "Only 'basic' and 'digest' authentication schemes are supported in this version.", definition);
        }
        if(headersParam != null)
        	authConfig.headers = headersParam.evaluate(ctx);
        if(proxyHostParam != null)
            authConfig.proxyHost = proxyHostParam.evaluate(ctx);
        if(proxyPortParam != null)
            authConfig.proxyPort = LoaderUtil.toInt(proxyPortParam.evaluate(ctx));
        if(proxyUserParam != null)
            authConfig.proxyUser = proxyUserParam.evaluate(ctx);
        if(proxyPasswordParam != null)
            authConfig.proxyPassword = proxyPasswordParam.evaluate(ctx);
        if(proxyAuthTypeParam != null){
            String st = proxyAuthTypeParam.evaluate(ctx);
            if(st.equalsIgnoreCase("basic"))
                authConfig.proxyAuthScheme = 0;
            else if(st.equalsIgnoreCase("digest"))
                authConfig.proxyAuthScheme = 1;
            else
            	throw new LocatedException("proxy:auth", "Only 'basic' and 'digest' authentication schemes are supported in this version.", definition);
        }
        if(proxySslTypeParam != null){
            String st = LoaderUtil.lower(proxySslTypeParam.evaluate(ctx));
            // Prefix matches map to proxySslType 0 auto, 1 always, 2 never and 3 tunnel.
            if(st.startsWith("auto"))
                authConfig.proxySslType = 0;
            else if(st.startsWith("always"))
                authConfig.proxySslType = 1;
            else if(st.startsWith("never"))
                authConfig.proxySslType = 2;
            else if(st.startsWith("tunnel"))
                authConfig.proxySslType = 3;
            else
                throw new LocatedException("proxy:ssl", "Only 'automatic', 'always', 'never' and 'tunnel' proxy types are supported in this version.", definition);   
        }
        // The session's protocols are the default; the sslEnabledProtocols attribute replaces
        // them.
        if(ctx.session != null)
            authConfig.sslProtocols = ctx.session.sslProtocols;
        if(sslProtocolsParam != null)
        	authConfig.sslProtocols = LoaderUtil.parseProtocols(sslProtocolsParam.evaluate(ctx));
        ctx.pushHttpSettings(authConfig);
        httpSettingsPushed = true;
        
        // A page value that is an integer above 0 turns paging on, with 10 rows per page unless
        // pagesize gives a positive size.
        if(pageParam != null){
        	String pageP = pageParam.evaluate(ctx);
        	if(LoaderUtil.isInteger(pageP)){
        		pageStart = LoaderUtil.toInt(pageP);
        	    if(pageStart > 0){
        	    	pageLength = 10;
        	    	if(pageSizeParam != null){
        	    		int i = LoaderUtil.toInt(pageSizeParam.evaluate(ctx));
        	    		if(i > 0)
        	    			pageLength = i;
        	    	}
        	    	paged = true;
        	    }
        	}
        }
        // pagesize alone also turns paging on. A non-integer page counts as 1, and a size of 0 or
        // less becomes 10. For example, page "3" with pagesize "0" gives rows 21 to 30.
        if(pageSizeParam != null){
        	String pageP = pageParam != null ? pageParam.evaluate(ctx) : "1";
        	if(LoaderUtil.isInteger(pageP))
                pageStart = LoaderUtil.toInt(pageP);
            else
        	    pageStart = 1;
        	int pageS = LoaderUtil.toInt(pageSizeParam.evaluate(ctx));
        	if(pageS > 0)
        	    pageLength = pageS;
        	else
        	    pageLength = 10;
        	paged = true;
        }
        if(formatParam != null)
        	formatter = ctx.getFormatter(formatParam.evaluate(ctx));
        // Registers this object as the visitor, so rows emitted by the operation reach visit.
        ctx.pushVisitor(this);
        visitorPushed = true;
        outputStream = ctx.getOutput();
        outputKey = ctx.newItemKey(outName);
        
        outputRecord = ctx.getItem(outputKey);
        if(ignorePrefix != null){
            Vector filter = LoaderUtil.split(ignorePrefix, ",");
            if(filter.size() > 0)
                outputRecord.setValues(filter);
        }
        // Parents are added in this order: paramsRecord, then the out item, then the request at
        // the end of prepare.
        outputRecord.clearParents();
        outputRecord.addParent(paramsRecord);
        metaKey = ctx.newItemKey(metaName);
        metaCache = ctx.getItem(metaKey);
        if(inputParam != null){
        	Vector inputRecords = LoaderUtil.split(inputParam.evaluate(ctx), null);
        	inputReference = new RsbItem(getName() + " input_reference");
        	// Named items are walked from last to first, so the first-listed item's attributes are
        	// copied last. A name with no item fails the run.
        	for(int j = inputRecords.size() - 1; j >= 0; j--){
        		RsbItem inputRecord = ctx.findItem((String)inputRecords.elementAt(j));
        		if(inputRecord == null)
        			throw new LocatedException(getName(), "Item " + inputParam.evaluate(ctx) + " used as an input item does not exist.", definition);
        		Vector inputAttrs = inputRecord.listKeys("*", true);
        		for(int i = 0; i < inputAttrs.size(); i++){
        			String attrName = (String)inputAttrs.elementAt(i);
        			Vector attrvalues = inputRecord.lookupValues(attrName, true);
        			inputReference.putValues(attrName, attrvalues);
        		}
        	}
        }
        if(itemParam != null){
        	String itemName = LoaderUtil.normalizeName(itemParam.evaluate(ctx));
            itemRecords = ctx.getItem(itemName);
            outputRecord.addParent(itemRecords);
            // The named out item is swapped for outputRecord, which has it as a parent, for the
            // duration of the run.
            ctx.getItems().put(itemName, outputRecord);
        }
        if(metaParam != null){
        	String metaCacheName = LoaderUtil.normalizeName(metaParam.evaluate(ctx));
            metaItem = ctx.getItem(metaCacheName);
            metaCache.addParent(metaItem);
            ctx.getItems().put(metaCacheName, metaCache);
        }
        if(feedFormat != null || paged){
        	feedRecords = new Vector();
        	// With format "feed", op "list" and request "a=1", this gives "feed/list?a=1"; "&" is
        	// used instead if the op already has a "?". The result is encoded into the rsbcache
        	// key.
        	feedUrl = feedFormat + "/" + opParam.evaluate(ctx);
        	String urlParams = LoaderUtil.serialize(ctx.getRequest());
        	if(!urlParams.equals("")){
        		int queryIndex = feedUrl.indexOf('?');
        		feedUrl += (queryIndex != -1 ? "&" : "?") + urlParams;
        	}
        	feedUrl = "rsbcache://local/mem/" + LoaderUtil.encodeKey(feedUrl);
        }
        if(inputReference != null){
        	ctx.pushInput(inputReference);
            inputPushed = true;
        }
        if(outputRecord != null){
        	ctx.pushOutput(outputRecord);
        	outputPushed = true;
        }
        if(metaCache != null){
        	ctx.pushMeta(metaCache);
        	metaPushed = true;
        }
        outputRecord.addParent(ctx.getRequest());
    }
    
    protected void afterExecute(ExecutionContext executioncontext)
    {
    }
    
    /**
     * Runs the op as a document relative to the script's directory, with the file named by
     * feedSource as its raw body. Each of its items from index 1 on is merged into outputRecord,
     * emitted, and then filtered out before the next one.
     */
    protected void runFeedCopy(ExecutionContext executioncontext)
    throws ApiException3
    {
        FeedDocument request = new FeedDocument(LoaderUtil.resolvePath(basePath), opParam.evaluate(executioncontext));
        request.outputMode = FeedDocument.OUTPUT_ITEMS;
        request.inputMode = FeedDocument.INPUT_RAW;
        request.body = LoaderUtil.readFile(executioncontext, feedSource.evaluate(executioncontext));
        request.parseAll = true;
        request.run(executioncontext);
        for(int i = 1; i < request.getCount(); i++){
            outputRecord.mergeFrom(request.getItem(i), false);
            executioncontext.emit(outputRecord);
            outputRecord.setFilter("*");
        }
    }
    
	@Override
	public void visit(TagElement opdef)
	throws LocatedException
	{

		// Recognised child kinds are detached so runChildren skips them. Catch handlers
		// accumulate; for the empty, header and footer kinds, the last one seen wins.
		if (opdef.handler instanceof CatchHandler)
		{
			definition.removeChild(opdef);
			handlers.addElement(opdef.handler);
		}
		else if (opdef.handler instanceof EmptyNode)
		{
			definition.removeChild(opdef);
			nextHandler = (EmptyNode)opdef.handler;
		}
		else if (opdef.handler instanceof HeaderNode)
		{
			definition.removeChild(opdef);
			preHandler = (HeaderNode)opdef.handler;
		}
		else if (opdef.handler instanceof FooterNode)
		{
			definition.removeChild(opdef);
			postHandler = (FooterNode)opdef.handler;
		}
		else if (opdef.handler instanceof ElementNode)
		{
			if (finallyScript != null)
				throw new LocatedException(
					ProviderNames.qualify(getName(), "script"),
					ProviderNames.qualify(getName(), "finally")
						+ " can not be repeated within a "
						+ ProviderNames.qualify(getName(), "script") + " section.",
					definition);
			finallyScript = (ElementNode)opdef.handler;
			definition.removeChild(opdef);
		}

	}

	/**
	 * Stores feedUrl under the format's attribute name in the _feeds item, and stores the saved
	 * records in the feed cache under that URL.
	 */
	protected void finishOutput(ExecutionContext context)
	{
		if (feedFormat != null)
		{
			AttributeName location = LoaderUtil.parseAttribute(feedFormat);
			RsbItem item = context.getItem("_feeds");
			item.tryReplace(location.name, feedUrl);
			context.feedCache.put(feedUrl, feedRecords);
		}
		if (paged && !noRecords)
		{
		}
	}

	/**
	 * Name resolved from the source tag in the constructor.
	 */
	public String getName()
	{
		return name;
	}
}
