package ZenriRel;

import java.util.Hashtable;

class BufferedControl extends ServerBase implements ProtocolHandler {

    private DnsClient settings;
    private ColumnDefinitionWriter listener;
    private Hashtable buffers;
    private boolean active;

    public BufferedControl(Object listener, Object target, DnsClient settings) {
        super(null, target);

        this.settings = null;
        this.listener = null;
        this.buffers = new Hashtable();
        this.active = false;

        this.settings = settings;

        if (listener instanceof ColumnDefinitionWriter) {
            this.listener = (ColumnDefinitionWriter) listener;
        }

        if (this.settings.getTransport() == 2) {
            setDatagram(true);
        }
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    @Override
    public void setActive(boolean active) {
        if (isActive() && active == true) {
            throw new ApiException(104, "Control is already Active.");
        }

        setMode(this.settings.getMode());
        this.active = active;

        this.buffers = new Hashtable();
    }

    @Override
    public void send(byte[] data) throws ApiException {
        if (data == null || data.length == 0) {
            return;
        }

        int l = data.length;

        String targetAddress = this.settings.getRemoteHost();
        int targetPort = this.settings.getRemotePort();

        // prefix the payload with its two-byte length
        data = StringUtil2.concat(StringUtil2.toBytes((long) l, 2), data);
        l = l + 2;

        setFlags(0);

        if (isConnected()) {
            if (!getRemoteHost().equals(targetAddress) || getRemotePort() != targetPort) {
                writeControlFrame(false);

                setRemoteHost(targetAddress);
                setRemotePort(targetPort);

                writeControlFrame(true);
            }
        } else {
            bindLocal(this.settings.getLocalHost());
            bindLocal(this.settings.getLocalPort());

            setRemoteHost(targetAddress);
            setRemotePort(targetPort);

            writeControlFrame(true);
        }

        sendBytes(data, 0, l);
    }

    private void writeControlFrame(boolean setRouting) {
        setMode(60);

        sendControl(setRouting);

        setMode(this.settings.getMode());
    }

    private void bufferFrame(byte[] data, String from, int p) {
        MessageBuffer buffer;

        String key = from + ":" + p;

        if (!this.buffers.containsKey(key)) {
            buffer = new MessageBuffer();

            NetUtil.put(this.buffers, key, buffer);
        } else {
            buffer = (MessageBuffer) NetUtil.get(this.buffers, key);
        }

        buffer.append(data);

        int l;

        while (buffer.size() >= 2 && buffer.size() >= (l = StringUtil2.toInt(buffer.getBytes(), 0, 2)) + 2) {
            this.settings.onDataReceived(StringUtil2.copyRange(buffer.getBytes(), 2, l), from, p);

            buffer.remove(0, l + 2);

            try {
                processQueue(false, false);
            } catch (ApiException ex) {
                // ignored
            }
        }
    }


    @Override
    public void process(byte[] data, boolean isControl) {
        bufferFrame(data, getRemoteHost(), getRemotePort());
    }


    @Override
    public void onError(int code, String message) {
        if (this.listener != null) {
            this.listener.writeEntry(code, message);
        }
    }


    @Override
    public void handleMessage(String message) {
        if (this.listener != null) {
            this.listener.writeNamedEntry(getRemoteName(), getRemotePort(), message);
        }
    }


    @Override
    public void handleDevice(byte[] data, String sessionId, String connectionHandle, String protocol, boolean[] isServerInitiate) {
        if (this.listener != null) {
            this.listener.writeBinaryEntry(getRemoteHost(), getRemotePort(), data, sessionId,
                    connectionHandle, protocol, isServerInitiate);
        }
    }


    @Override
    public void startSession() {
        super.beginSession();
    }


    @Override
    public void endSession() {
        super.finishSession();
    }


    @Override
    public void pauseSession() {
        super.suspendSession();
    }
}
