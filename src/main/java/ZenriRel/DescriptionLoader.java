/*
 * Splits a list of names into batches of ten and runs one ReadMetaDataHandler per batch on a
 * TaskRunner. Every handler is given the same two description maps, which are stored as context
 * attributes, so a later execute on that context finds them and submits nothing. The getters read
 * those maps by normalized object name.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DescriptionLoader extends AbstractTask
    implements Callback
{

    public DescriptionLoader(List<String> list)
    {
        objectDescriptions = new Hashtable<String, String>();
        columnDescriptions = new Hashtable<String, Hashtable<String, String>>();
        names = list;
    }

    @Override
    public void execute(ApiRequest connectionconfig)
        throws ParseException
    {
        context = connectionconfig;
        objectDescriptions = (Hashtable)context.getAttribute("ObjectDescriptionsMap");
        columnDescriptions = (Hashtable)context.getAttribute("ColumnDescriptionsMap");
        // Both maps must already be present to skip the work. If either is missing, both are
        // replaced and registered before any task runs.
        if(objectDescriptions == null || columnDescriptions == null)
        {
            objectDescriptions = new Hashtable<String, String>();
            columnDescriptions = new Hashtable<String, Hashtable<String, String>>();
            context.setAttribute("ObjectDescriptionsMap", objectDescriptions);
            context.setAttribute("ColumnDescriptionsMap", columnDescriptions);
            ConnectionContext connectioncontext = (ConnectionContext)context.lookup("connection");
            ErrorCollector errors = ErrorCollector.create();
            // Uses one worker when the connection is single-threaded, otherwise the MaxThreads
            // property, defaulting to 5.
            TaskRunner runner = new TaskRunner(errors, FieldLabelResolver.isSingleThreaded((ConnectionSettings)connectioncontext) ? 1 : StringUtils.toInt(connectioncontext.getProperty("MaxThreads"), 5));
            // number of names handled by one task
            int i = 10;
            ServerUrlHelper serverurlhelper = SalesforceSessionLogin.getInstanceUrl(connectionconfig);
            try
            {
                int j = 0;
                String s = serverurlhelper.getApiUrlBuilder().build(false);
                // Example: 25 names give tasks 0, 1 and 2 holding names 0-9, 10-19 and 20-24. Each
                // task gets its own copied config and property map but the same two result maps.
                for(int k = 0; k < names.size();)
                {
                    ArrayList<String> arraylist = new ArrayList<String>();
                    int l = k;
                    for(; l < k + i && l < names.size(); l++)
                        arraylist.add(names.get(l));

                    k += i;
                    ConnectionConfig connectionconfig1 = FieldLabelResolver.copyConfig(context);
                    PropertyMap propertymap = context.newPropertyMap();
                    StringUtils.copyProperties(context.getPropertyMap(), propertymap, false);
                    runner.submit(new ReadMetaDataHandler(j++, context, connectionconfig1, propertymap, s, arraylist, objectDescriptions, columnDescriptions));
                }

                // Task failures surface only after every task ends, as one data source exception,
                // and the runner is shut down either way.
                runner.waitForAll();
                if(errors.hasError())
                    throw ErrorFactory2.dataSourceException(errors.getError());
            }
            finally
            {
                runner.shutdown();
            }
        }
    }

    public String getObjectDescription(String s)
    {
        String s1 = StringUtils.normalizeName(s);
        return (String)objectDescriptions.get(s1);
    }

    /**
     * Only the object name is normalized, so the column name must match the stored key as given.
     * Null is returned when either name is unknown.
     */
    public String getColumnDescription(String s, String s1)
    {
        String s2 = StringUtils.normalizeName(s);
        if(columnDescriptions.containsKey(s2))
            return (String)((Hashtable)columnDescriptions.get(s2)).get(s1);
        else
            return null;
    }

    @Override
    public String getOperationName()
    {
        return null;
    }

    private final List<String> names;
    private Hashtable<String, String> objectDescriptions;
    private Hashtable<String, Hashtable<String, String>> columnDescriptions;
}
