package ZenriRel;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Include tag - include and execute the contents of a script file.
 */

public class IncludeTag implements TagHandler {
    static final ProviderNames INCLUDE_TAG_NAMES = new ProviderNames("include", "rsb:include", "api:include", "arc:include");
    private TagElement context;
    private String tagName=null;    
    private String basePath=null;
    private TemplateParser fileSource;

    /** Used as a cache of the included files */
    private Hashtable contentCache = new Hashtable();
    private String language = null;

    /**
     * Creates a new IncludeTag instance.
     * 
     * @param zc
     *            ZContext for the Include tracked element
     * @exception LocatedException
     *                if an attribute is unknown, if 'language' is set without
     *                a file, or if the file cannot be included
     */
    public IncludeTag(TagElement zc) throws LocatedException {
        this.context = zc;
        this.tagName = INCLUDE_TAG_NAMES.resolveName(context);

        // Relative include paths are resolved against the directory of the script that holds this
        // tag.
        this.basePath = LoaderUtil.parentOf(context.source.path);
        
        // get file
        boolean resolveLocal = false;
        final Enumeration e = context.attributes.elements();
        while (e.hasMoreElements()) {
            final TagAttribute ra = (TagAttribute) e.nextElement();
            final String name = ra.getName();
            final String value = ra.getValue();
            // Attribute names match by case-insensitive prefix, so any name starting with "file"
            // or "document" sets the source. A later matching attribute replaces an earlier one.
            if (name.toLowerCase().startsWith("file") || name.toLowerCase().startsWith("document"))
                this.fileSource = new TemplateParser(value, this.context);
            else if (name.toLowerCase().startsWith("resolvelocal")) {
                if (value.toLowerCase().equals("true"))
                    resolveLocal = true;
            } else if (name.toLowerCase().startsWith("language"))
                this.language = value;
            else {
                throw new LocatedException(getTagName(), "Unknown attribute " + name + ".", context);
            }
        }

        if (this.language != null && (fileSource == null || fileSource.toString().equals(""))) {
            throw new LocatedException(getTagName(), "The file to be included must be specified when language is set.", context);
        }

        // Resolution here happens with no execution context, using the tag's own directory as
        // base. The loader found is cached under the raw file text, so it is reused by later
        // run-time includes of the same text.
        if (resolveLocal && this.language == null && fileSource != null) {
            Loader loader = resolveInclude(null, fileSource.toString(), true);
            if (loader != null)
                context.source.localPath = loader.getPath();
        }
    }

    /**
     * Runs the included file through {@link #processInclude}.
     * 
     * @param execution
     *            ExecutionContext associated with the servlet
     * @exception ApiException3
     *                error occurred in nested script
     */
    @Override
    public void process(ExecutionContext execution) throws ApiException3{
        // nothing is run when a language is set
    	if(language != null){
    		return;
    	}
    	// The tag is popped in the finally block, so it leaves the tag stack even when the
    	// included script fails. Errors are recorded against this tag before being rethrown.
    	execution.pushLocation(context.location);
    	execution.pushTag(this);
        try {
			processInclude(this, execution);
		} catch (ApiException3 e) {
			execution.recordError(this,e);
			throw e;
		}
		finally {
        	execution.popTag(this);
        }
        
    }

    /**
     * Includes and runs the file. If more than 200 includes are nested a
     * circular reference is assumed and a LocatedException is thrown.
     */
	static public void processInclude(IncludeTag _this, ExecutionContext execution) throws ApiException3 {
        // nothing is run when a language is set
        if (_this.getLanguage() != null) {
            return;
        }

        // evaluate the file attribute at run time
        Loader doc = _this.resolveInclude(execution, _this.fileSource.evaluate(execution), false);
        if (doc != null) {
            // Check for circular references.
            if (execution.scope.includeStack.size() > 200) {
                throw new LocatedException(_this.getTagName(), "Unable to include file because scripts circular references.", _this.context);
            }
            
            // Push and pop wrap the run, so the stack always matches the current nesting depth,
            // even after an exception.
            execution.scope.includeStack.push(doc.getPath());
            try {
                doc.run(execution);
            } finally {
                execution.scope.includeStack.pop();
            }

        }
	}

    public String getLanguage() {
        return this.language;
    }

    /**
     * Retrieves the script file source, reading it once and caching it.
     * 
     * @exception LocatedException
     *                An error occurred reading the file
     * @return String containing the file data.
     */
    public String getContent() throws LocatedException {

        String path;
            // This cache is per tag instance and keyed by the resolved path. Each file is read at
            // most once per tag.
            path = LoaderUtil.resolvePath(null, this.basePath, this.fileSource.toString());

        if (contentCache.containsKey(path))
            return (String) contentCache.get(path);

        String data = null;
        try {
            data = LoaderUtil.readFile((ApiRequest) null, path);
        } catch (ApiException3 e) {
            throw new LocatedException(getTagName(), "Unable to read the file specified in include." + ErrorCodeException.messageOf(e), context);
        }
        contentCache.put(path, data);
        return data;
    }

    /**
     * Resolve include.
     *
     * @param execution the execution
     * @param includePath the include path
     * @param baseIsCurrentDir the base is current dir
     * @return the loader
     * @throws LocatedException the located exception
     */
    private Loader resolveInclude(ExecutionContext execution, String includePath, boolean baseIsCurrentDir) throws LocatedException {
        String path = includePath;
    	try {
	    	// The cache key is the include path exactly as given, before the prefix, tilde or base
	    	// handling below.
	    	final String cachedName = includePath;
            if (this.contentCache.containsKey(cachedName))
                return (Loader) this.contentCache.get(cachedName);
	
	    	if(includePath==null || includePath.equals("")){
	    		return null;
	    	}
	    	
	    	String base = this.basePath;
	    	
	        if (path.startsWith("compiled://")) {
	        	path = path.substring("compiled://".length());
	        }
	
	        String savePath= includePath;          
            // A tilde path ignores basePath, and its expanded form is also handed to findLoader.
            // Otherwise savePath keeps the unresolved text.
            if (path.startsWith("~")) {
        		// the expanded path is also handed to the loader lookup
	        	path =  savePath = LoaderUtil.resolveTilde(execution, path);
        	} else if (base != null) {
                path = LoaderUtil.resolvePath(execution, base, path);
            }
	
	        String resolvedPath = path;
	        String basePath = LoaderUtil.parentOf(path);
	        // Without an execution, the base is the parent of the resolved path. With one,
	        // splitPath decides both the base and the path.
	        if (execution != null) {
	        	PathPair pair = LoaderUtil.splitPath(execution, path);
	        	basePath = pair.base;
	        	resolvedPath = pair.path;
	        }
	        
	        if (baseIsCurrentDir) {
	        	basePath = base;
	        }
	
	        Loader loader = null;
	        
	    	//resource
			if (RuntimeOptions.isEnabled(1)) {
				loader = LoaderUtil.findResource(execution, resolvedPath, basePath);
			}
			if (loader == null) {
				loader = LoaderUtil.findLoader(execution, path, this.basePath, savePath);
			}
			if (loader == null) {
				loader = LoaderUtil.findResource(execution, resolvedPath, basePath);
			}
	        
	        if (loader == null) {
	            FileLoader fileLoader = new FileLoader(resolvedPath, basePath);
	            fileLoader.load();
	            loader = fileLoader;
	        }
	
	        // The included file's parsed tree is attached under this tag's element, and its parent
	        // is set to that element.
	        if (loader instanceof FileLoader) {
	        	if(context != null){
		            TagElement contextToMerge = ((FileLoader) loader).context;    
		            
		            context.addChild(contextToMerge);
		            
		            // Assign the parent context to the new context.
		            contextToMerge.setParent(context);
	        	}
	        }
	
	
	        this.contentCache.put(cachedName, loader);
	        return loader;
    	} catch (Exception e) {   
            throw new LocatedException(getTagName(), "Could not include file " + path + ". " + ErrorCodeException.messageOf(e), context);
    	}
    }

    /**
     * Get the tag name.
     * 
     * @return Name of the tag
     */
    public String getTagName() {
        return this.tagName;
    }

 
}
