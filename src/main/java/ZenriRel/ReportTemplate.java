package ZenriRel;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class ReportTemplate
        implements Executable, NodeVisitor2
{

    public ReportTemplate(ExecutionContext ctx, String pathArg, String suffix)
            throws ApiException3
    {
        resolvedPath = null;
        parent = null;
        context = null;
        inputData = null;
        outputData = null;
        lastData = null;
        resetOnExit = false;
        path = "";
        messages = new Vector();
        defaults = new RsbItem();

        boolean restype = false;
        boolean jartype = false;
        boolean compiledtype = false;
        boolean dbtype = false;
        boolean tmpltype = false;

        if(pathArg.startsWith("resource://"))
        {
            path = pathArg.substring("resource://".length());
            restype = true;
        } else
        if(pathArg.startsWith("jar://"))
        {
            path = pathArg.substring("jar://".length());
            jartype = true;
        } else
        if(pathArg.startsWith("compiled://"))
        {
            path = pathArg.substring("compiled://".length());
            compiledtype = true;
        } else
        if(pathArg.startsWith("database://"))
        {
            path = pathArg.substring("database://".length());
            dbtype = true;
        } else
        if(pathArg.startsWith("template://"))
        {
            path = pathArg.substring("template://".length());
            tmpltype = true;
        } else
            path = pathArg;
        resolvedPath = LoaderUtil.resolvePath(path, defaults);
        if(!tmpltype && resolvedPath != null && (resolvedPath.endsWith(".xlsx") || resolvedPath.endsWith(".xltx")))
            tmpltype = true;

        if(compiledtype)
        {
            loader = new ResourceLoader(resolvedPath, suffix);
        } else if(dbtype)
        {
            // The database template is read by the unresolved path but registered under the
            // resolved one.
            loader = new FileLoader(null);
            ((FileLoader)loader).initialize(null, resolvedPath, LoaderUtil.readDatabaseTemplate(ctx, path), null, null);
        } else if(tmpltype)
        {
            InputStream is = null;
            is = ctx == null ? null : ctx.openTemplateStream(resolvedPath);
            // Without a stream from the context the archive is opened from the path; otherwise it
            // is opened from the stream, with the file's parent directory passed in place of the
            // suffix.
            if(is == null)
            {
                loader = new ArchiveLoader(resolvedPath, suffix);
                ((ArchiveLoader)loader).open();
            } else
            {
                loader = new ArchiveLoader(resolvedPath, (new File(resolvedPath)).getParent());
                ((ArchiveLoader)loader).open(is);
            }
        } else if(jartype)
        {
            // Jar resources are loaded with caching turned off.
            loader = new FileLoader(null);
            ((FileLoader)loader).cacheEnabled = false;
            ((FileLoader)loader).initialize(null, resolvedPath, LoaderUtil.readJarResource(resolvedPath), null, null);
        } else if(restype)
        {
            loader = new FileLoader(null);
            ((FileLoader)loader).initialize(null, resolvedPath, LoaderUtil.readResource(resolvedPath), null, null);
        } else
        {
            String s1 = null;
            // Text supplied by the context is used before any file on disk, with the file's parent
            // directory as base.
            s1 = ctx == null ? null : ctx.getTemplateText(resolvedPath);
            if(s1 != null)
            {
                String s3 = (new File(resolvedPath)).getParent();
                loader = new FileLoader(null);
                ((FileLoader)loader).initialize(s3, resolvedPath, s1, null, null);
            } else
            if(resolvedPath.length() > 0 && (new File(resolvedPath)).exists())
            {
                loader = LoaderUtil.isEmpty(suffix) ? new FileLoader(resolvedPath) : new FileLoader(resolvedPath, suffix);
                ((FileLoader)loader).load();
            } else
            {
                // When no file exists, the path is turned into a compiled name and looked up in
                // the registry as package.class.
                String s4 = LoaderUtil.toCompiledName(resolvedPath);
                // a compiled template registered under this name takes precedence over a file
                if(ctx != null && ctx.getRegistry().lookup(NameUtil.getPackageName(s4) + "." + NameUtil.getClassName(s4), 5) != null)
                    loader = new ResourceLoader(s4, suffix);
                else
                {
                    // Otherwise a FileLoader is still created and loaded for the path.
                    if(LoaderUtil.isEmpty(suffix))
                        loader = new FileLoader(resolvedPath);
                    else
                        loader = new FileLoader(resolvedPath, suffix);
                    ((FileLoader)loader).load();
                }
            }
        }
    }

    public ReportTemplate(ExecutionContext executioncontext, String s)
            throws ApiException3
    {
        this(executioncontext, s, null);
    }

    @Override
    public void execute(ExecutionContext executioncontext, boolean flag)
            throws ApiException3
    {
        // Compiled templates are loaded here, with the context, rather than in the constructor.
        ensureOpened(executioncontext);
        OutputStream outputstream = null;
        OutputStream outputstream1 = null;
        // Kept on the object for visit, which uses lastData, parent, outputData and context.
        lastData = executioncontext.getLastItem();
        inputData = executioncontext.getInputItem();
        parent = executioncontext.getVisitor();
        outputData = executioncontext.getOutputItem();
        context = executioncontext;
        context.session.templateStack.push(loader.getDocument());
        // Only when flag is set does the child share the caller's output and aux streams; they are
        // handed back in finally.
        if(flag)
        {
            outputstream = executioncontext.outputStream;
            outputstream1 = executioncontext.getAuxStream();
        }
        ExecutionContext executioncontext1 = context.createChild(this, outputstream, outputstream1);
        executioncontext1.session = context.session;
        // Each shared variable name with a non-null value in the caller is copied into the child.
        for(int i = 0; i < executioncontext1.session.sharedNames.size(); i++)
        {
            String s = (String)context.session.sharedNames.get(i);
            if(context.variables.get(s) != null)
                executioncontext1.variables.put(s, context.variables.get(s));
        }

        // The child's _input item gets defaults and the caller's input item as parents.
        RsbItem rsbitem = executioncontext1.getItem("_input");
        rsbitem.addParent(defaults);
        rsbitem.addParent(inputData);
        executioncontext1.initialize();
        // Options are shared with the caller after initialize.
        executioncontext1.options = executioncontext.options;
        // Cleared for each run so that warnings from an earlier execute are not reported again.
        messages = new Vector<>();
        try
        {
            loader.run(executioncontext1);
            // Warnings collected by visit are reported once, after the whole run.
            if(messages != null && messages.size() > 0)
                loader.getDocument().getWarning().report(executioncontext, messages);
        }
        finally
        {
            // resetOnExit is set by visit, so the caller's state is restored only once an item has
            // been visited.
            if(resetOnExit)
                context.restoreState();
            // Popping in finally keeps the template stack balanced even when the run throws.
            context.session.templateStack.pop();
            if(flag)
            {
                executioncontext.outputStream = executioncontext1.outputStream;
                executioncontext.setAuxStream(executioncontext1.getAuxStream());
            }
        }
    }

    @Override
    public void visit(ExecutionContext executioncontext, RsbItem rsbitem)
            throws ApiException3
    {
        // The filter on lastData is cleared on both sides of the parent call.
        lastData.setFilter((String)null);
        lastData.mergeFrom(rsbitem, false);
        RsbItem rsbitem1 = executioncontext.getCurrentItem();
        RsbItem rsbitem2 = executioncontext.getOutputItem();
        // The output item becomes a parent of the current item unless they are the same object,
        // which avoids making an item its own parent.
        if(rsbitem1 != rsbitem2)
            rsbitem1.addParent(rsbitem2);
        context.setCurrentItem(rsbitem1);
        resetOnExit = true;
        parent.visit(context, lastData);
        lastData.setFilter((String)null);
        if(loader.getDocument() != null && loader.getDocument().getWarning() != null)
        {
            Warning warning = loader.getDocument().getWarning();
            // The first message collected is a copy of the output item, followed by one copy per
            // visited item, as long as warnings are unhandled and set to collect.
            if(!warning.isHandled() && warning.collect)
            {
                if(messages.size() == 0)
                    messages.add(RsbItem.deepCopy(outputData, false));
                messages.add(RsbItem.deepCopy(rsbitem, false));
            }
        }
    }

    private void ensureOpened(ExecutionContext executioncontext) throws ApiException3
    {
        // Only ResourceLoader needs loading here; the other loaders are ready after the
        // constructor.
        if(loader instanceof ResourceLoader)
        {
            ResourceLoader resourceloader = (ResourceLoader)loader;
            if(!resourceloader.isLoaded())
                resourceloader.load(executioncontext);
        }
    }

    private String resolvedPath = null;
    private NodeVisitor2 parent = null;
    private ExecutionContext context = null;
    private RsbItem inputData = null;
    private RsbItem outputData = null;
    private RsbItem lastData = null;
    private boolean resetOnExit = false;
    private String path = "";
    protected Loader loader;
    protected Vector messages;
    protected RsbItem defaults;
}
