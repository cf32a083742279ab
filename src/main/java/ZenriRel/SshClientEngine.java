package ZenriRel;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.HostKeyRepository;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Logger;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SocketFactory;
import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

// SSH client connection on JSch; reports its events (host key, prompts, log, traffic) to an SshClientListener.
class SshClientEngine extends SshTransport
{
    public boolean initializing = false;

    private final SshClientListener events;
    private final Object owner;
    private final JSch jsch = new JSch();
    private final Map<String, String> config = new LinkedHashMap<>();
    private Session session = null;
    private String sshHost = "";
    private int sshPort = 22;
    private String sshUser = "";
    private int localPort = 0;
    private int authMode = 2;
    private int timeout = 60;

    SshClientEngine(SshClientListener events, Object owner)
    {
        this.events = events;
        this.owner = owner == null ? this : owner;
    }

    public boolean isConnected()
    {
        return session != null && session.isConnected();
    }

    private void checkIdle(String property) throws ComponentException
    {
        if (isConnected())
        {
            throw new ComponentException(102, property + " cannot be changed while connected.");
        }
    }

    public void setSshHost(String host) throws ComponentException
    {
        checkIdle("SSHHost");
        this.sshHost = host == null ? "" : host;
    }

    public void setSshPort(int port) throws ComponentException
    {
        checkIdle("SSHPort");
        if (port < 0 || port > 65535)
        {
            throw new ComponentException(108, "Invalid port: " + port);
        }
        this.sshPort = port;
    }

    public void setSshUser(String user) throws ComponentException
    {
        checkIdle("SSHUser");
        this.sshUser = user == null ? "" : user;
    }

    public void setLocalPort(int port) throws ComponentException
    {
        checkIdle("LocalPort");
        if (port < 0 || port > 65535)
        {
            throw new ComponentException(108, "Invalid port: " + port);
        }
        this.localPort = port;
    }

    public void setAuthMode(int mode) throws ComponentException
    {
        checkIdle("SSHAuthMode");
        this.authMode = mode;
    }

    public void setTimeout(int seconds) throws ComponentException
    {
        if (seconds < 0)
        {
            throw new ComponentException(108, "Invalid timeout: " + seconds);
        }
        this.timeout = seconds;
    }

    public String expandString(String setting) throws ComponentException
    {
        if (setting == null || setting.trim().isEmpty())
        {
            throw new ComponentException(201, "Empty configuration setting.");
        }
        int eq = setting.indexOf('=');
        if (eq < 0)
        {
            String value = config.get(setting.trim());
            return value == null ? "" : value;
        }
        config.put(setting.substring(0, eq).trim(), setting.substring(eq + 1).trim());
        return "";
    }

    public void setConnected(boolean connected) throws ComponentException
    {
        synchronized (owner)
        {
            changeConnection(connected);
        }
    }

    private void changeConnection(boolean connected) throws ComponentException
    {
        if (connected == isConnected())
        {
            return;
        }
        if (!connected)
        {
            session.disconnect();
            session = null;
            events.onDisconnected(0, "Disconnected.");
            return;
        }
        if (sshHost.isEmpty())
        {
            throw new ComponentException(101, "No SSHHost given.");
        }
        try
        {
            jsch.setInstanceLogger(new EventLogger());
            Session s = jsch.getSession(sshUser, sshHost, sshPort);
            s.setHostKeyRepository(new EventHostKeys());
            s.setUserInfo(new EventPrompts());
            s.setSocketFactory(new EventSockets());
            s.setConfig("StrictHostKeyChecking", "yes");
            if (authMode == 2)
            {
                s.setConfig("PreferredAuthentications", "password,keyboard-interactive");
            }
            applyAlgorithms(s);
            for (Map.Entry<String, String> e : config.entrySet())
            {
                s.setConfig(e.getKey(), e.getValue());
            }
            events.onStatus("Connecting to " + sshHost + ":" + sshPort);
            s.connect(timeout * 1000);
            session = s;
            events.onConnected(0, "Connected to " + sshHost + ":" + sshPort);
        }
        catch (JSchException e)
        {
            events.onError(105, e.getMessage());
            throw new ComponentException(105, "SSH connection to " + sshHost + ":" + sshPort + " failed: " + e.getMessage());
        }
    }

    public int exec(String command, OutputStream stdout, OutputStream stderr) throws ComponentException
    {
        synchronized (owner)
        {
            changeConnection(true);
            ChannelExec channel = null;
            try
            {
                channel = (ChannelExec) session.openChannel("exec");
                channel.setCommand(command);
                channel.setErrStream(stderr, true);
                InputStream in = channel.getInputStream();
                channel.connect(timeout * 1000);
                in.transferTo(stdout);
                while (!channel.isClosed())
                {
                    Thread.sleep(10);
                }
                return channel.getExitStatus();
            }
            catch (JSchException | IOException e)
            {
                events.onError(106, e.getMessage());
                throw new ComponentException(106, "SSH command failed: " + e.getMessage());
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                throw new ComponentException(106, "SSH command interrupted.");
            }
            finally
            {
                if (channel != null)
                {
                    channel.disconnect();
                }
            }
        }
    }

    private class EventLogger implements Logger
    {
        @Override
        public boolean isEnabled(int level)
        {
            return true;
        }

        @Override
        public void log(int level, String message)
        {
            events.onLog(level, message, "SSH");
        }
    }

    private class EventHostKeys implements HostKeyRepository
    {
        @Override
        public int check(String host, byte[] key)
        {
            String fingerprint = "";
            String type = "";
            try
            {
                HostKey hk = new HostKey(host, key);
                fingerprint = hk.getFingerPrint(jsch);
                type = hk.getType();
            }
            catch (JSchException e)
            {
                events.onLog(Logger.WARN, e.getMessage(), "SSH");
            }
            boolean[] accept = { false };
            events.onServerAuthentication(key.clone(), fingerprint, type, "", "", "", accept);
            return accept[0] ? OK : NOT_INCLUDED;
        }

        @Override
        public void add(HostKey hostkey, UserInfo ui)
        {
        }

        @Override
        public void remove(String host, String type)
        {
        }

        @Override
        public void remove(String host, String type, byte[] key)
        {
        }

        @Override
        public String getKnownHostsRepositoryID()
        {
            return "events";
        }

        @Override
        public HostKey[] getHostKey()
        {
            return new HostKey[0];
        }

        @Override
        public HostKey[] getHostKey(String host, String type)
        {
            return new HostKey[0];
        }
    }

    private class EventPrompts implements UserInfo, UIKeyboardInteractive
    {
        private String password = null;

        @Override
        public String[] promptKeyboardInteractive(String destination, String name, String instruction, String[] prompt, boolean[] echo)
        {
            String[] answers = new String[prompt.length];
            for (int i = 0; i < prompt.length; i++)
            {
                String[] response = { null };
                events.onKeyboardInteractive(name, instruction, prompt[i], response, echo[i]);
                if (response[0] == null)
                {
                    return null;
                }
                answers[i] = response[0];
            }
            return answers;
        }

        @Override
        public boolean promptPassword(String message)
        {
            String[] response = { null };
            events.onKeyboardInteractive("", "", message, response, false);
            password = response[0];
            return password != null;
        }

        @Override
        public String getPassword()
        {
            return password;
        }

        @Override
        public String getPassphrase()
        {
            return null;
        }

        @Override
        public boolean promptPassphrase(String message)
        {
            return false;
        }

        @Override
        public boolean promptYesNo(String message)
        {
            return false;
        }

        @Override
        public void showMessage(String message)
        {
            events.onStatus(message);
        }
    }

    private class EventSockets implements SocketFactory
    {
        @Override
        public Socket createSocket(String host, int port) throws IOException
        {
            Socket socket = new Socket();
            if (localPort != 0)
            {
                socket.bind(new InetSocketAddress(localPort));
            }
            socket.connect(new InetSocketAddress(host, port), timeout * 1000);
            return socket;
        }

        @Override
        public InputStream getInputStream(Socket socket) throws IOException
        {
            return new FilterInputStream(socket.getInputStream())
            {
                @Override
                public int read(byte[] b, int off, int len) throws IOException
                {
                    int n = super.read(b, off, len);
                    if (n > 0)
                    {
                        events.onDataIn(Arrays.copyOfRange(b, off, off + n));
                    }
                    return n;
                }
            };
        }

        @Override
        public OutputStream getOutputStream(Socket socket) throws IOException
        {
            return new FilterOutputStream(socket.getOutputStream())
            {
                @Override
                public void write(byte[] b, int off, int len) throws IOException
                {
                    out.write(b, off, len);
                    events.onDataOut(Arrays.copyOfRange(b, off, off + len));
                }
            };
        }
    }
}
