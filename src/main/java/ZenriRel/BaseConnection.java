/*
 * Sets up a ConnectionManager held in a static field shared by every instance, and gives each
 * instance a ConnectionConfig made by that manager at construction. More configs can be made on
 * demand. The no-argument constructor takes its paths from the current web context, and the other
 * constructor takes paths, a ClassResolver and a batch size from the caller. Static helpers cache
 * an instance id fetched over HTTP, report driver info, and register field descriptors into an
 * execution context.
 */
package ZenriRel;

import java.util.Vector;

public abstract class BaseConnection
{

    public BaseConnection() throws ParseException
    {
        String sBasePath = ".";
        String sLibPath = null;
        // A null context leaves the base path as "." and the lib path null. Otherwise the lib path
        // is the real path of "~" joined with WEB-INF and then lib.
        WebContext webContext = WebContextHolder.current();
        if (webContext != null)
        {
            sBasePath = webContext.getRealPath("~");
            sLibPath = LoaderUtil.combinePath(LoaderUtil.combinePath(sBasePath, "WEB-INF"), "lib");
        }
        init(sBasePath, sLibPath, null);
        // This constructor never sets batchSize, so the connection gets the field default of 8 and
        // a null config.
        connection = connectionFactory.createConnection(new SessionSettings(null), null, null, config, batchSize);
    }

    public BaseConnection(String sBasePath, String sLibPath, ClassResolver config, int iBatchSize) throws ParseException
    {
        // Assigned before the connection is created so the caller's size reaches createConnection.
        batchSize = iBatchSize;
        init(sBasePath, sLibPath, config);
        connection = connectionFactory.createConnection(new SessionSettings(null), null, null, config, batchSize);
    }

    private void init(String sBasePath, String sLibPath, ClassResolver config) throws ParseException
    {
        // Only the first instance to get here builds the manager; base and lib paths given to
        // later instances are ignored.
        if (connectionFactory == null)
        {
            synchronized ("v2")
            {
                if (connectionFactory == null)
                {
                    connectionFactory = new ConnectionManager(sBasePath, sLibPath);
                }
            }
        }
        this.config = config;
    }

    public ConnectionConfig createConnection()
    {
        // Each call makes a new ConnectionConfig with the constructor's settings and leaves the
        // one in connection unchanged.
        return connectionFactory.createConnection(new SessionSettings(null), null, null, config, batchSize);
    }

    public ConnectionConfig getConnection()
    {
        return connection;
    }

    public static String getEc2InstanceId()
    {
        // Cached in ConnectionFactory.ec2InstanceId, where an empty string marks a failed or empty
        // lookup. Since only null triggers a request, later calls never retry.
        if (ConnectionFactory.ec2InstanceId == null)
        {
            try
            {
                // Try to get the instance id from the server.
                HttpRequest httpClient = new HttpRequest(null, new Object());
                httpClient.setTimeout(10);
                
                // The request is switched to mode 1 unless the UseManagedSecurityAPI property
                // reads true; a missing value counts as false.
                boolean bSkipHttpResult = StringUtils.toBoolean(httpClient.getProperty("UseManagedSecurityAPI"), false);
                if (!bSkipHttpResult)
                {
                    httpClient.setMode(1);
                }
                
                httpClient.get(CloudInfo.metadataUrl());
                String strId = new String(httpClient.getResponse()).trim();
                if (!LoaderUtil.isEmpty(strId))
                {
                    ConnectionFactory.ec2InstanceId = strId;
                    if (connectionFactory != null && connectionFactory.getLogger()!= null)
                    {
                        connectionFactory.getLogger().log("info", "Get EC2 instance ID: " + strId);
                    }
                }
                else
                {
                    ConnectionFactory.ec2InstanceId = "";
                }
            }
            catch (Exception ex)
            {
                // If we can't connect to the instance id, it must not be running on an EC2 instance.
                ConnectionFactory.ec2InstanceId = "";
                if (connectionFactory != null && connectionFactory.getLogger()!= null)
                {
                    connectionFactory.getLogger().log("info", "This machine is not running on EC2: " + ex.getMessage());
                }
            }
        }

        return ConnectionFactory.ec2InstanceId;
    }

    public static String getDriverInfo()
    {
        // Empty until some instance has created the shared manager.
        if (connectionFactory == null)
            return "";
        else
            return connectionFactory.getDriverInfo();
    }

    public static void registerFields(ExecutionContext emptyExecutionContext, FieldDescriptor fields[])
    {
        for (int i = 0; i < fields.length; i++)
        {
            FieldDescriptor field = fields[i];
            emptyExecutionContext.state.fieldNames.add(field.getName());
            emptyExecutionContext.getFieldMap().put(field.getName(), new FieldWrapper(field));
        }
    }

    public static String instanceId = null;
    public static boolean ready = false;
    public static boolean closed = false;
    /**
     * new String makes a distinct object, so this monitor is never shared with an interned
     * literal.
     */
    public static final Object lock = new String("\0");
    public ConnectionConfig connection = null;
    private static ConnectionManager connectionFactory = null;
    private Vector listeners = null;
    private boolean initialized = false;
    private ClassResolver config = null;
    private int batchSize = 8;
}
