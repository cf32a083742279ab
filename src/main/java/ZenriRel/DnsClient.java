/*
 * Builds DNS queries, sends them over UDP through the base client, over a TCP connection, or
 * through a handler for other transports such as DNS-over-HTTP, and parses replies into answer,
 * authority and additional record lists. resolve decides on TCP, then sendQuery encodes the header
 * and name labels and sends them. When a timeout is set, sendQuery blocks under the shared lock
 * until onDataReceived has set errorMessage and cleared busy. onDataReceived decodes either a JSON
 * DoH reply or a wire-format message, reports the result to the listener and, in mode 0, repeats a
 * truncated query over TCP. reset runs in the constructor because it creates the connection and
 * the section vectors every query relies on.
 */
package ZenriRel;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <pre>
 * The DNSClient class resolves domains against a DNS server over UDP, TCP or DNS-over-HTTP.
 * </pre>
 */
public class DnsClient extends BaseClient {
    /** the domain to resolve */
    private String domain = "";
    /** The query type will determine the records to check to resolve the domain. */
    private int queryType = 1;
    /** Request that the recursive servers perform the query. */
    private boolean recursionDesired = true;

    /**
     * Set back to 1 by reset and clearResponse.
     */
    private int queryCount = 1;
    /**
     * Private and set only to 0 in this class, so getCurrentSection returns the answer vector.
     */
    private int currentSection = 0;
    /**
     * The rcode from the reply header or the DoH Status field, replaced by 100 when the reply
     * holds no usable records.
     */
    private int responseCode = 0;
    /**
     * Stays empty while a query is pending; the wait loop at the end of sendQuery ends only once
     * onDataReceived has filled it.
     */
    private String errorMessage = "";

    /** Indicates if the server returned a truncated response. */
    private boolean truncated = false;
    /**
     * Holds the last received wire message so readName can follow compression pointers that refer
     * back into it.
     */
    private MessageBuffer buffer = new MessageBuffer();
    /**
     * Index 0 holds answers, 1 authority records and 2 additional records; onDataReceived and
     * parseRecords both rely on this order.
     */
    private Vector[] sections = new Vector[3];
    /**
     * True only while the result is being passed to the listener; sendQuery waits until it is
     * false before starting or finishing a query.
     */
    private boolean busy = false;
    private boolean logEnabled = false;
    /**
     * Filled by logMessage only when logEnabled is set, and read back through the DNSProtocolLog
     * property.
     */
    private StringBuffer logBuffer = new StringBuffer();
    /**
     * Receives results, status and log lines; it stays null unless the first constructor argument
     * is a ColumnDefinitionWriter, and every notify method then does nothing.
     */
    private ColumnDefinitionWriter listener = null;
    /**
     * Carries the exchange when useTcp is set; it is created anew by reset.
     */
    private DnsTcpConnection connection = null;

    /** Indicates if the query is sent over TCP. */
    private boolean useTcp = false;

    /** The required connection mode to resolve the domain. */
    private int connectionMode = 1;

    /** Determines the means and protocols that will be used for the message exchange with the server. */
    private int transport = 0;
    /**
     * Null for transport 0, where the base client's own UDP socket is used; otherwise every
     * routing helper below sends through it.
     */
    private ProtocolHandler handler = null;

    /** The server url used by DNS-over-HTTP (DoH) Servers. */
    private String redirectUrl = "";

    /** Request that a json or message handling structure should be used to pass DoH data. */
    private int dohMethod = 0;

    private boolean reserved = false;

    /** When set, a domain that is not plain ASCII is converted before it is encoded. */
    private boolean reverseLookup = false;

    /** Creates a new <code>DnsClient</code> instance. */
    public DnsClient(Object arg1, Object arg2) {
        // The listener must be captured before reset, because reset calls setTransport, and the
        // handlers built there take the listener.
        super(arg1, arg2);
        if (arg1 instanceof ColumnDefinitionWriter) {
            listener = (ColumnDefinitionWriter) arg1;
        }
        reset();
    }

    /**
     * Puts every setting back to its default and rebuilds the per-query objects.
     */
    private void reset() {
        this.domain = "";
        this.queryType = 1;
        this.recursionDesired = true;
        this.queryCount = 1;
        this.currentSection = 0;
        this.responseCode = 0;
        this.errorMessage = "";
        this.buffer = new MessageBuffer();
        // The new array holds only nulls until the loop below fills it; clearResponse at the end
        // needs the filled vectors.
        this.sections = new Vector[3];
        this.busy = false;
        this.logEnabled = false;
        this.logBuffer = new StringBuffer();
        this.connection = null;
        this.useTcp = false;
        this.connectionMode = 1;
        // Transport 0 drops any handler, so queries go out as plain datagrams.
        this.setTransport(0);
        setTimeout(60);
        this.redirectUrl = "";
        this.dohMethod = 0;
        this.reverseLookup = false;

        // Built with the shared lock so TCP replies and waiting callers use the same monitor.
        this.connection = new DnsTcpConnection(lock, this);
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new Vector();
        }
        this.setRecursionDesired(true);
        this.clearResponse();

        try {
            // A failure to enable receiving is swallowed, so construction still completes.
            setAcceptData(true);
        } catch (ApiException ex) {
            // Ignore...
        }
    }

    private void clearResponse() {
        responseCode = 0;
        errorMessage = "";
        queryCount = 1;
        truncated = false;

        for (int i = 0; i < sections.length; i++) {
            sections[i].clear();
        }
        if (logEnabled) {
            logBuffer.setLength(0);
        }
    }

    @Override
    public void setServer(String arg) throws ApiException {
        // A live connection is closed first so the next query reconnects to the new server.
        if (this.isActive()) {
            setActive(false);
        }
        if (!TextUtil.isEmpty(arg) && arg.toLowerCase().startsWith("https://")) {
            redirectUrl = arg;
        } else {
            super.setServer(arg);
        }
    }

    public Vector getCurrentSection() {
        return sections[currentSection];
    }

    /** Configures the methodology that will be used to resolve the Domain. */
    public void setConnectionMode(int arg) {
        connectionMode = arg;
    }

    /** The query type will determine the records to check to resolve the domain. */
    public void setQueryType(int arg) {
        queryType = arg;
    }

    public int getQueryType() {
        return queryType;
    }

    /** The domain name to resolve. */
    public String getDomain() {
        return domain;
    }


    /** Request that the recursive servers perform the query. */
    public void setRecursionDesired(boolean arg) {
        recursionDesired = arg;
    }

    /** Determines the means and protocols that will be used for the message exchange with the server. */
    public void setTransport(int arg) {
        this.transport = arg;
        // Transport 3 gets a DoH handler; any value other than 0 or 3 gets a BufferedControl,
        // which takes the timeout in force at this moment.
        switch (arg) {
            case 0:   // TRANSPORT_DNS_STANDARD
                handler = null;
                break;

            case 3:    // TRANSPORT_DNS_OVER_HTTP
                handler = new DnsHttpConnection(listener, lock, this);
                break;

            default:
                handler = new BufferedControl(listener, lock, this);
                ((BufferedControl) handler).setTimeout(getTimeout());
                break;
        }
    }

    public int getTransport() {
        return transport;
    }

    /** The server url used by DNS-over-HTTP (DoH) Servers. */
    public String getRedirectUrl() {
        return redirectUrl;
    }

    /** Request that a json or message handling structure should be used to pass DoH data. */
    public int getDohMethod() {
        return dohMethod;
    }

    @Override
    public void flush() throws ApiException {
        // Closes the UDP or handler path before flushing the TCP connection.
        this.disconnect();
        if (useTcp && this.connection.isConnected()) {
            connection.flush();
        }
    }

    @Override
    void onTimeout(int param1ToCancelTalk) throws ApiException {
        // The timeout is passed on to the TCP connection too, so a stalled TCP exchange is
        // cancelled as well.
        super.onTimeout(param1ToCancelTalk);
        connection.onTimeout(param1ToCancelTalk);
    }

    /**
     * This and the helpers up to disconnect route each action to the handler when one exists, and
     * otherwise to the base client's UDP methods.
     */
    private boolean isConnected() {
        if (handler != null) {
            return handler.isActive();
        } else {
            return this.isActive();
        }
    }

    private void setConnectionState(boolean connected) {
        if (handler != null) {
            handler.setActive(connected);
        } else {
            setActive(connected);
        }
    }

    private void sendBytes(byte[] buffer) {
        if (handler != null) {
            handler.send(buffer);
        } else {
            sendDatagram(buffer);
        }
    }

    private void waitUntilIdle() {
        if (handler != null) {
            handler.doEvents();
        } else {
            this.doEvents();
        }
    }

    private void readyConnection() {
        if (handler != null) {
            handler.prepareReceive();
        } else {
            prepareReceive();
        }
    }

    private void disconnect() {
        if (handler != null) {
            handler.close();
        } else {
            closeSocket();
        }
    }

    private void connectToServer() {
        logError("Connect to DNS Server: " + getRemoteHost() + ":" + getRemotePort(), "Info");
        // Clears the TCP connection's last error so an old failure is not reported for this query.
        connection.setLastError((Exception) null);

        if (useTcp) {
            logInfo("UseTCP is enabled", "Info");

            // An open TCP connection is reused; otherwise it takes the current host, port and
            // timeout before it is opened.
            if (!connection.isConnected()) {
                connection.setTimeout(getTimeout());
                connection.setRemoteHost(getRemoteHost());
                connection.setRemotePort(getRemotePort());
                connection.setConnected(true, true);
            }
            else {
                logInfo("Already connected", "Info");
            }

        } else {
            if (!isConnected()) {
                setConnectionState(true);
            } else {
                logInfo("Already connected", "Info");
            }
        }
    }

    private void finishQuery() {
        // Both paths are closed, since a query in mode 0 may have used UDP first and then TCP.
        setConnectionState(false);
        connection.setConnected(false, true);
    }


    /** Performs the query to resolve the domain passed in. */
    private void sendQuery(String cstring) {
        // The whole exchange runs under the shared lock, and the loop first lets a result callback
        // that is still running finish.
        synchronized (this.lock) {
            while (busy) {
                waitUntilIdle();
            }

            // Results of the previous query are dropped before anything is sent.
            clearResponse();
            domain = TextUtil.trimToEmpty(cstring);

            // A blank or whitespace-only domain closes the connections and returns without sending
            // a query.
            if (domain.length() == 0) {
                finishQuery();
                return;
            }

            // Error 224 is thrown before any connection attempt when no server address is known.
            if (getServer().length() == 0) {
                throw new ApiException(224, "Could not determine DNS Server address. Please supply in DNSServer property.");
            }

            connectToServer();

            int addr = this.queryType;

            // Query type 100 means reverse lookup: the address is turned into an .arpa name and
            // sent as type 12, which getRecordTypeName names PTR.
            switch (queryType) {

                case 100:
                    domain = toReverseName(domain);
                    addr = 12;
                    break;
            }
            if (transport == 3) {
                // DoH queries always carry id 0.
                queryId = 0;
            }

            // The 12-byte header: id high and low byte, a flags byte whose lowest bit carries
            // recursion desired, a zero flags byte, a question count of 1, and zero answer,
            // authority and additional counts.
            MessageBuffer we = new MessageBuffer();
            we.append((byte) ((queryId & 0xff00) >> 8));
            we.append((byte) (queryId & 0xff));
            we.append((byte) (recursionDesired ? 1 : 0));
            we.append((byte) 0);
            we.append((byte) 0);
            we.append((byte) 1);
            we.append((byte) 0);
            we.append((byte) 0);
            we.append((byte) 0);
            we.append((byte) 0);
            we.append((byte) 0);
            we.append((byte) 0);
            this.logInfo("Request: id = " + queryId + ", recursive = " + recursionDesired + ", domain: " + cstring, "Info");
            int i = 0;

            byte[] bt = TextUtil.toBytes(domain);

            // A domain with non-ASCII characters is converted with toAsciiHost only when
            // reverseLookup is set; otherwise its raw bytes are encoded.
            if (reverseLookup && TextUtil.isAscii(domain) == false) {
                bt = TextUtil.toBytes(TextUtil.toAsciiHost(domain));
            }

            // Encode each dot separated label with its length prefix
            while (i < bt.length) {
                // Example: "a.b" gives label 1 'a', then label 1 'b'; the loop steps past each dot
                // (byte 46) so the next label starts after it.
                int from = i;

                while (i < bt.length && bt[i] != 46) {
                    i++;
                }
                we.append((byte) (i - from));
                we.appendRange(bt, from, i);
                if (i < bt.length) {
                    i++;
                }
            }
            // The zero byte ends the name, then comes a zero high byte, the type as a single byte,
            // and class 1 written as two bytes.
            we.append((byte) 0);
            we.append((byte) 0);
            we.append((byte) addr);
            we.append((byte) 0);
            we.append((byte) 1);
            // The id wraps within 15 bits: 32767 plus 1 becomes 0.
            queryId += 1;
            queryId = queryId & 32767;
            // Both receive paths are readied before sending so a fast reply is not missed.
            readyConnection();
            connection.prepareReceive();
            sendRaw(we.getBytes());

            // With a positive timeout the call returns only after onDataReceived has set
            // errorMessage and cleared busy; with timeout 0 it returns at once and results arrive
            // only through the listener.
            if (this.getTimeout() > 0) {
                while (errorMessage.length() == 0 || busy) {
                    waitUntilIdle();
                }
            }
        }
    }

    private void sendRaw(byte[] b) {
        if (useTcp) {
            connection.send(b);
        } else {
            sendBytes(b);
        }
    }

    /** Resolves the given domain. */
    public void resolve(String domain) throws ApiException {
        // Only mode 2 starts on TCP; mode 0 starts on UDP and may move to TCP when onDataReceived
        // sees a truncated reply.
        useTcp = false;

        if (connectionMode == 2) {
            useTcp = true;
        }
        sendQuery(domain);
    }

    /** converts an IPv4 or IPv6 address to an .arpa domain for reverse lookups */
    private String toReverseName(String cstring) throws ApiException {
        StringTokenizer token = new StringTokenizer(cstring, ".");
        String sb = "";

        try {
            for (int i = 0; i < 4; i++) {
                int field = TextUtil.toInt(token.nextToken());
                sb = field + "." + sb;
            }
            sb = sb + "in-addr.arpa";

        } catch (Exception ex) {
            sb = "";
        }

        if ((sb.length() == 0)) {
            // j counts the non-empty groups, so an empty entry that is neither first nor last
            // stands for the compressed gap and is filled with 8 - j groups of four zero nibbles.
            String[] p = TextUtil.split(cstring, ":", true, true);
            try {
                int j = 0;

                for (int i = 0; i < p.length; i++) {
                    if (p[i].length() > 0) {
                        j++;
                    }
                }

                for (int i = 0; i < p.length; i++) {
                    String part = p[i];

                    if (part.length() == 0) {
                        if (i != 0 && i < p.length - 1) {
                            for (int k = 0; k < 8 - j; k++) {
                                sb = "0.0.0.0." + sb;
                            }
                        }
                    } else {
                        // Each group is padded to four nibbles and every nibble is prepended,
                        // which reverses the order: "db8" adds 8, b, d, 0 in that order to the
                        // front of the name.
                        for (int k = 4 - part.length(); k > 0; k--) {
                            sb = "0." + sb;
                        }
                        for (int k = 0; k < part.length(); k++) {
                            sb = part.charAt(k) + "." + sb;
                        }
                    }
                }
                sb = sb + "ip6.arpa";

            } catch (Exception ex) {
                sb = "";
            }
        }

        // Error 225 is thrown when neither form produced a name.
        if (sb.length() == 0) {
            throw new ApiException(225, "Could not parse address <" + cstring + ">." );
        }
        return sb;
    }

    private boolean getBooleanField(JsonResponse root, String fieldName) {
        boolean val = false;

        // hasPath moves the root to the field, and only the exact text "true" counts as set; a
        // missing field reads as false.
        if (root.hasPath(fieldName)) {
            val = root.getText().equals("true");
        }

        return val;
    }

    private JsonArray getArrayField(JsonResponse root, String fieldName) {
        // A missing array yields an empty JsonArray, so the size sums and loops below see zero
        // entries instead of failing.
        if (root.hasPath(fieldName)) {
            return root.getArray();
        } else {
            return new JsonArray();
        }
    }

    private void parseRecords(JsonArray records, String message) {
        // Empty arrays add no heading to the log.
        if (records.size() <= 0) {
            return;
        }

        this.logMessage("\t" + message + ":");

        for (int i = 0; i < records.size(); i++) {
            int ttl;
            int type;
            DnsRecord current;
            JsonArray rec = records.item(i);
            ttl = (int) TextUtil.toLong(rec.field("TTL").getValue());
            type = (int) TextUtil.toLong(rec.field("type").getValue());
            current = new DnsRecord(TextUtil.trimChars(rec.field("name").getValue(), new char[]{}) , type, ttl, (rec.field("data").getValue()) );

            // The label picks the section, so these strings must match the ones passed in
            // onDataReceived exactly, or the records are logged but not stored.
            if (message.equals("ANSWERS")) {
                sections[0].add(current);
            } else if (message.equals("AUTHORITY RECORDS")) {
                sections[1].add(current);
            } else if (message.equals("ADDITIONAL RECORDS")) {
                sections[2].add(current);
            }

            if (logEnabled || logLevel >= 3) {
                logRecord(current);
            }
        }


    }

    @Override
    public void onDataReceived(byte[] buffer, String response, int is_int) {
        // Transport 3 with DoH method 2 gets a JSON reply; every other reply is parsed as a
        // wire-format message below.
        if (this.transport == 3 && this.dohMethod == 2) {
            JsonResponse root = new JsonResponse(this, lock);
            String mes = "";
            root.load(buffer);
            root.setMode(1);
            root.setInputFormat(1);
            root.parse();
            root.setPath("/json/Status");
            // The Status field is read as the rcode; a value that is not an integer makes parseInt
            // throw.
            responseCode = Integer.parseInt(root.getText());
            logMessage("Go answer:");
            logMessage("\tHEADER:");
            logMessage("rcode = " + DnsClient.getResponseCodeName(responseCode));
            mes = "\t\theader flags: response";

            if (getBooleanField(root, "/json/AD")) {
                mes = mes + ", answer was verified with DNSSEC";
            }
            if (getBooleanField(root, "/json/TC")) {
                mes += ", response truncated";
            }
            if (getBooleanField(root, "/json/RD")) {
                mes += ", recursion desired";
            }
            if (getBooleanField(root, "/json/RA")) {
                mes += ", recursion available";
            }

            mes += ".";
            this.logMessage(mes);
            JsonArray question = getArrayField(root, "/json/Question");
            int secLen = root.getChildCount();
            JsonArray answer = getArrayField(root, "/json/Answer");
            JsonArray additional = getArrayField(root, "/json/Additional");
            JsonArray authority = getArrayField(root, "/json/Authority");

            mes = "\t\tquestions = " + question.size();
            mes += ", answers = " + answer.size();
            mes += ", authority records = " + authority.size();
            mes += ", additional = " + additional.size();

            String qDomainName = "";

            // When the root reports no children, the question's name and type are read from it
            // directly; otherwise each question item is read and the last name is kept for the
            // listener.
            if (secLen == 0) {
                qDomainName = TextUtil.trimChars(question.field("name").getValue(), new char[]{});
                this.logMessage(mes + "\t\t" + qDomainName + ", type = " + question.field("type").getValue());
                mes = "";
            }
            else {
                for (int i = 0; i < question.size(); i++) {
                    if (i == 0) {
                        this.logMessage(mes + "\tQUESTIONS:");
                        mes = "";
                    }
                    JsonArray rec = question.item(i);
                    qDomainName = TextUtil.trimChars(rec.field("name").getValue(), new char[]{});
                    this.logMessage(mes + "\t\t" + qDomainName + ", type = " + rec.field("type").getValue());
                    mes = "";
                }
            }

            if (responseCode != 0) {
                errorMessage = DnsClient.getResponseCodeName(responseCode);
            }

            // An empty answer and additional list replaces any rcode with 100 and the "No records
            // were found." text.
            if (answer.size() + additional.size() == 0) {
                responseCode = 100;
                errorMessage = "No records were found.";
            }

            this.parseRecords(answer, "ANSWERS");
            this.parseRecords(authority, "AUTHORITY RECORDS");
            this.parseRecords(additional, "ADDITIONAL RECORDS");

            if (root.hasPath("/json/Comment")) {
                this.logMessage("\tComment: " + root.getText());
            }

            // getResponseCodeName never returns empty text, so errorMessage is always set here and
            // releases the wait in sendQuery.
            if (TextUtil.isEmpty(errorMessage)) {
                errorMessage = DnsClient.getResponseCodeName(responseCode);
            }

            // busy is true only for the listener call; sendQuery loops while it is set.
            busy = true;

            this.notifyResult(this.queryId, qDomainName, responseCode, errorMessage, false);
            busy = false;
            return;
        }

        int id = 0;
        int off = 0;
        MessageBuffer nb = new MessageBuffer();
        int answerIsAuth = 0;

        try {

            // A message shorter than the 12-byte header is ignored, but the finally block still
            // runs.
            if (buffer.length < 12) {
                return;
            }

            this.logMessage("Got answer:");
            this.logMessage("\tHEADER:");
            id = (buffer[off++] & 0xff) * 256 + (buffer[off++] & 0xff);
            int flags = (buffer[off++] & 0xff) * 256 + (buffer[off++] & 0xff);
            // Bit 0x400 is the authoritative-answer flag, the low four bits are the rcode and bit
            // 0x200 marks truncation.
            answerIsAuth = (flags & 0x400) >> 10;
            responseCode = flags & 0xf;
            truncated = (flags & 0x200) == 512;

            // In mode 0 the truncation bit decides whether the finally block repeats the query
            // over TCP.
            if (connectionMode == 0) {
                if ((flags & 0x200) != 0) {
                    useTcp = true;
                } else {
                    useTcp = false;
                }
            }

            this.logMessage("\t\topcode = " + DnsClient.getOpcodeName((flags & 0x7800) >> 0x10) + "" + id + ", rcode = " + DnsClient.getResponseCodeName(responseCode));
            this.logMessage("\t\theader flags: " + DnsClient.getHeaderFlags(flags));
            int qdcount = (buffer[off++] & 0xff) * 256 + (buffer[off++] & 0xff);
            int ancount = (buffer[off++] & 0xff) * 256 + (buffer[off++] & 0xff);
            int nscount = (buffer[off++] & 0xff) * 256 + (buffer[off++] & 0xff);
            int arcount = (buffer[off++] & 0xff) * 256 + (buffer[off++] & 0xff);

            this.logMessage("\t\tquestions = " + qdcount + ", answers = " + ancount + ", authority records = " + nscount + ", additional = " + arcount + "\r\n");
            int[] buf = {ancount, nscount, arcount};
            // The received bytes are kept so readName can resolve compression pointers by absolute
            // offset.
            this.buffer.setBytes(buffer, buffer.length);

            // Each question is skipped by reading its name, type and class; nb keeps the last
            // question name, which is reported to the listener.
            for (int i = 0; i < qdcount; i++) {
                off = this.readName(this.buffer, off, nb);
                int type = (buffer[off++] & 0xff) * 256 + (buffer[off++] & 0xff);
                int qclass = (buffer[off++] & 0xff) * 256 + (buffer[off++] & 0xff);

                if (i == 0) {
                    this.logMessage("\tQUESTIONS:");
                }
                this.logMessage("\t\t" + nb.toString() + ", type = " + DnsClient.getRecordTypeName(type) + ", class = " + DnsClient.getRecordClassName(qclass));
            }

            if (responseCode != 0) {
                errorMessage = DnsClient.getResponseCodeName(responseCode);
            }

            // A reply with no answer and no authority records gets code 100 even when the server's
            // rcode was nonzero.
            if (ancount + nscount == 0) {
                responseCode = 100;
                errorMessage = "No records were found.";
            }

            int sec = 0;

            // At most 256 records are read. Example with 2 answers, 1 authority and 1 additional:
            // i 0 and 1 go to section 0, i 2 to section 1 and i 3 to section 2.
            for (int i = 0; i < ancount + nscount + arcount && i < 256; i++) {
                int boff = 0;
                MessageBuffer name = new MessageBuffer();
                boff = this.readName(this.buffer, off, name);
                int type = (buffer[boff++] & 0xff) * 256 + (buffer[boff++] & 0xff);
                long qclass = (buffer[boff++] & 0xff) * 256 + (buffer[boff++] & 0xff);
                // TTL is four big-endian bytes and rdlength two; boff then points at the record
                // data handed to DnsRecord.
                int ttl = ((int) (buffer[boff++] & 0xff)) * 0x1000000 + ((int) (buffer[boff++] & 0xff)) * 0x10000 + ((int) (buffer[boff++] & 0xff)) * 0x100 + (buffer[boff++] & 0xff);
                int rdlength = ((int) (buffer[boff++] & 0xff)) * 0x100 + ((int) (buffer[boff++] & 0xff));

                if (i < ancount) {
                    sec = 0;
                } else if (i < ancount + nscount) {
                    sec = 1;
                } else if (i < ancount + nscount + arcount) {
                    sec = 2;
                }

                sections[sec].add(new DnsRecord(buffer, boff, rdlength, name.toString(), ttl, type));
                // The next record starts right after this record's data.
                off = boff + rdlength;
            }


            // Logging runs after parsing, so every section is complete before it is printed.
            for (int i = 0; i < 3; i++) {
                if (logEnabled || logLevel >= 3) {
                    if (sections[i].size() > 0) {
                        if (i == 0) {
                            this.logMessage("\tANSWERS:");
                        } else if (i == 1) {
                            this.logMessage("\tAUTHORITY RECORDS:");
                        } else if (i == 2) {
                            this.logMessage("\tADDITIONAL RECORDS:");
                        }

                        for (int j = 0; j < sections[i].size(); j++) {
                            logRecord((DnsRecord) sections[i].get(j));
                        }
                    }
                }
            }

            if (TextUtil.isEmpty(errorMessage)) {
                errorMessage = DnsClient.getResponseCodeName(responseCode);
            }

            busy = true;

            // The last question name is reported, and the authoritative flag becomes a boolean.
            this.notifyResult(id, nb.toString(), responseCode, errorMessage, answerIsAuth != 0);

        } finally {

            // With a positive timeout and a result recorded, both connections are closed, and a
            // close failure is ignored.
            if (timeout > 0 && errorMessage.length() > 0) {
                try {
                    finishQuery();
                } catch (ApiException x) {
                }
            }

            // busy is cleared before any retry, so the nested sendQuery does not wait on this
            // callback.
            busy = false;

            // A truncated UDP answer is queried again over TCP
            if (connectionMode == 0 && useTcp == true) {
                try {
                    sendQuery(domain);
                } catch (ApiException ax) {
                    setLastError((Exception) ax);
                }
            }
            // Wakes threads waiting on the shared lock, such as the loop at the end of sendQuery.
            NetUtil.signal(lock);
        }
    }

    private int readName(MessageBuffer buffer, int offset, MessageBuffer dest) {
        // dest is emptied first so each call yields a single name.
        dest.clear(); // clear contents
        return readNameChunk(buffer, offset, dest, 0);
    }

    private int readNameChunk(MessageBuffer buffer, int offset, MessageBuffer dest, int steps) {
        // Running past the end, or more than 255 steps, returns the buffer length; the step limit
        // stops pointer loops.
        if (offset >= buffer.length() || steps > 255) {
            return buffer.length();
        }

        byte[] bi = buffer.getBytes();

        if (bi[offset] == 0) {
            return offset + 1;
        }

        // Compressed name: follow the pointer
        if ((bi[offset] & 0xc0) != 0) {
            // A pointer's offset is its low 14 bits, e.g. bytes 0xC0 0x0C point to offset 12, the
            // first byte after the header; after the pointed-to name is read, the caller resumes
            // two bytes on.
            if (offset + 1 >= bi.length) {
                return bi.length;
            }
            int len = ((bi[offset] & 0x3f) * 256) + (bi[offset + 1] & 0xff);
            readNameChunk(buffer, len, dest, steps + 1);
            return offset + 2;
        }

        if (bi[offset] == 0) {
            return offset + 1;
        }

        // A label that would run past the end returns the buffer length instead of copying.
        if (offset + 1 + bi[offset] > bi.length) {
            return bi.length;
        }
        if (dest.length() > 0) {
            dest.append((byte) '.');
        }

        dest.appendRange(bi, offset + 1, offset + 1 + bi[offset]);
        return readNameChunk(buffer, offset + 1 + (bi[offset] & 0xff), dest, steps + 1);
    }

    public void notifyResult(int tRef, String domain, int responseCode, String response, boolean self) {
        if (listener != null) {
            listener.writeEntryDetail(tRef, domain, responseCode, response, self);
        }
    }

    @Override
    public void notifyStatus(int messageCode, String message) {
        if (listener != null) {
            listener.writeEntry(messageCode, message);
        }
    }

    public void notifyMessage(int messageLevel, String message1, String message2) {
        if (listener != null) {
            listener.writeEntryPair(messageLevel, message1, message2);
        }
    }

    @Override
    protected String getProperty(OptionReader info)
            throws ApiException {
        // One method serves both get and set; a set falls through to the empty string returned at
        // the end.
        if (info.matches("DNSProtocolLog")) {
            if (info.isGet()) {
                return logBuffer.toString();
            }
            logEnabled = info.getBoolean();

        } else if (info.matches("ConnectionMode")) {

            if (info.isGet()) {
                return "" + connectionMode;
            }
            connectionMode = info.getInt();

        } else if (info.matches("DoHMethod")) {
            if (info.isGet()) {
                return "" + dohMethod;
            }
            dohMethod = info.getInt();

        } else if (info.matches("ResponseTruncated") && info.isGet()) {
            return "" + truncated;

        } else if (info.matches("")) {
            if (info.isGet()) {
                return "" + reverseLookup;
            }
            reverseLookup = info.getBoolean();
        } else {
            return super.getProperty(info);
        }

        return "";
    }

    private void logMessage(String message) {
        // Every log line is also sent to the listener at level 3, whether or not the protocol log
        // is enabled.
        if (logEnabled) {
            logBuffer.append(message + "\r\n");
        }
        this.logInfo(message, "Info");
    }

    public void logAtLevel(int level, String field, String message) {
        // Messages reach the listener only when their level is at most logLevel: logError uses 1
        // and logInfo uses 3.
        if (level > logLevel) {
            return;
        }
        notifyMessage(level, field, message);
    }

    public void logError(String field, String message) {
        this.logAtLevel(1, field, message);
    }

    public void logInfo(String field, String message) {
        this.logAtLevel(3, field, message);
    }

    private DnsClient logRecord(DnsRecord rec) {
        // Prints the domain, the type name, the description and then each field by selecting it in
        // turn.
        this.logMessage("\t->\t" + rec.getDomain());
        this.logMessage("\t\ttype\t= " + rec.getTypeName());
        this.logMessage(rec.describe() + "");
        for (int i = 0; i < rec.getFieldCount(); i++) {
            rec.selectField(i);
            this.logMessage("\t\t" + rec.getFieldName() + "\t= " + rec.getFieldValue());
        }

        return this;
    }

    private static String getOpcodeName(int code) {
        switch (code) {
            case 0:
                return "QUERY";

            case 1:
                return "IQUERY";

            case 2:
                return "STATUS";

            default:
                return "UNKNOWN";
        }

    }

    private static String getResponseCodeName(int code) {
        switch (code) {
            case 0:
                return "No error";

            case 1:
                return "Format error";

            case 2:
                return "Server failure";

            case 3:
                return "Name error";

            case 4:
                return "Not implemented";

            case 5:
                return "Refused";

            default:
                return "Unknown Error";
        }
    }

    /**
     * Builds a comma-separated flag list, e.g. flags 0x0580 give "response, authoritative answer,
     * recursion desired, recursion available."
     */
    private static String getHeaderFlags(int flags) {

        // 1 000 0 000 0000 0000
        String mes = ((flags & 0x8000) != 0) ? "query" : "response";

        if ((flags & 0x400) != 0) {
            // 0 000 0 100 0000 0000
            mes += ", authoritative answer";
        }
        if ((flags & 0x200) != 0) {
            // 0 000 0 010 0000 0000
            mes += ", response truncated";
        }
        if ((flags & 0x100) != 0) {
            // 0 000 0 001 0000 0000
            mes += ", recursion desired";
        }
        if ((flags & 0x80) != 0) {
            // 0 000 0 000 1000 0000
            mes += ", recursion available";
        }
        mes += ".";
        return mes;
    }

    private static String getRecordTypeName(int qtype) {
        switch (qtype) {
            case 1:
                return "";

            case 2:
                return "";

            case 3:
                return "";

            case 4:
                return "";

            case 5:
                return "CNAME";

            case 6:
                return "";

            case 7:
                return "";

            case 8:
                return "";

            case 9:
                return "";

            case 10:
                return "NULL";

            case 11:
                return "";

            case 12:
                return "PTR";

            case 13:
                return "HINFO";

            case 14:
                return "MINFO";

            case 15:
                return "";

            case 16:
                return "TXT";

            case 17:
                return "";

            case 18:
                return "";

            case 19:
                return "";

            case 20:
                return "";

            case 21:
                return "";

            case 28:
                return "AAAA";

            case 33:
                return "";

            case 35:
                return "NAPTR";

            case 37:
                return "CERT";

            case 38:
                return "";

            case 39:
                return "DNAME";

            case 252:
                return "";

            case 253:
                return "MAILB";

            case 254:
                return "MAILA";

            case 255:
                return "*";

            default:
                return "UNKNOWN";
        }
    }

    private static String getRecordClassName(int qclass) {
        switch (qclass) {
            case 1:
                return "";

            case 2:
                return "";

            case 3:
                return "";

            case 4:
                return "";

            case 255:
                return "*";

            default:
                return "UNKNOWN";
        }
    }


}
