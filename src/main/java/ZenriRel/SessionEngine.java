package ZenriRel;

import java.nio.charset.StandardCharsets;

// An SSH session on SshClientEngine with its file and command settings, reporting to a SessionEventHandler; a set password answers the server's prompts.
class SessionEngine extends SshClientEngine
{
    private final Events events;
    private String localFile = "";
    private String remoteFile = "";
    private String localDirectory = "";
    private boolean overwrite = false;
    private String remotePath = "";
    private String firewallHost = "";
    private int retryCount = 0;
    private String command = "";
    private Certificate2 certificate = null;

    SessionEngine(SessionEventHandler handler, Object owner)
    {
        this(new Events(handler), owner);
    }

    private SessionEngine(Events events, Object owner)
    {
        super(events, owner);
        this.events = events;
    }

    public void setRemoteHost(String host) throws ComponentException
    {
        setSshHost(host);
    }

    public void setUser(String user) throws ComponentException
    {
        setSshUser(user);
    }

    public void setPassword(String password)
    {
        events.password = password == null ? "" : password;
    }

    public void setLocalFile(String file)
    {
        this.localFile = file == null ? "" : file;
    }

    public void setRemoteFile(String file)
    {
        this.remoteFile = file == null ? "" : file;
    }

    public void setLocalDirectory(String directory)
    {
        this.localDirectory = directory == null ? "" : directory;
    }

    public void setOverwrite(boolean overwrite)
    {
        this.overwrite = overwrite;
    }

    public void setRemotePath(String path)
    {
        this.remotePath = path == null ? "" : path;
    }

    public void setFirewallHost(String host)
    {
        this.firewallHost = host == null ? "" : host;
    }

    public void setRetryCount(int count) throws ComponentException
    {
        if (count < 0)
        {
            throw new ComponentException(108, "Invalid retry count: " + count);
        }
        this.retryCount = count;
    }

    public void setCommand(String command)
    {
        this.command = command == null ? "" : command;
    }

    public void send(Certificate2 certificate) throws ComponentException
    {
        if (isConnected())
        {
            throw new ComponentException(102, "SSHCert cannot be changed while connected.");
        }
        this.certificate = certificate;
    }

    private static class Events implements SshClientListener
    {
        private final SessionEventHandler handler;
        private String password = "";

        Events(SessionEventHandler handler)
        {
            this.handler = handler;
        }

        public void onConnected(int statusCode, String description)
        {
            handler.onStatus(description, statusCode);
        }

        public void onDisconnected(int statusCode, String description)
        {
            handler.onStatus(description, statusCode);
        }

        public void onError(int errorCode, String description)
        {
            handler.onError(errorCode, description);
        }

        public void onLog(int logLevel, String message, String logType)
        {
            handler.onLog(logLevel, message, logType);
        }

        public void onCustomAuth(String[] packet)
        {
        }

        public void onKeyboardInteractive(String name, String instructions, String prompt, String[] response, boolean echoResponse)
        {
            if (!password.isEmpty())
            {
                response[0] = password;
            }
        }

        public void onServerAuthentication(byte[] hostKey, String fingerprint, String keyAlgorithm, String certSubject, String certIssuer, String status, boolean[] accept)
        {
            handler.onCertificateCheck(hostKey, fingerprint, keyAlgorithm, status, accept);
        }

        public void onStatus(String message)
        {
            handler.onMessage(message);
        }

        public void onDataIn(byte[] data)
        {
            handler.onDataReceived(1, data, data.length, new String(data, StandardCharsets.ISO_8859_1));
        }

        public void onDataOut(byte[] data)
        {
            handler.onDataReceived(0, data, data.length, new String(data, StandardCharsets.ISO_8859_1));
        }
    }
}
