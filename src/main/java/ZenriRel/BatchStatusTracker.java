/*
 * Tracks the state of a set of batches by requesting their status as XML and storing each parsed
 * batchInfo element in maps keyed by batch id. Response text reaches the streaming parser through
 * characters; element events fill the current* fields, and the closing batchInfo commits them to
 * the maps. waitForChunkingInit must run before isStillProcessing can report false, because until
 * then initialized stays unset. Callers then poll with loadBatchInfo and claim finished batches
 * through findReadyBatchId and setRemaining, counting each down with decrementRemaining.
 * reportBatchStatus writes one status row per batch at the end.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

class BatchStatusTracker implements TraceListener2, ExecutableStep
{
    /**
     * Terminal states accepted by isBatchComplete; NotProcessed counts only when the batch
     * processed no records.
     */
    private static final String[] batchStates = new String[]{"Completed", "Failed", "NotProcessed"};
    /**
     * Per-batch maps keyed by the id text of each batchInfo; every closing batchInfo overwrites
     * the batch's entries, so they hold the latest poll.
     */
    private final HashMap<String, String> states;
    private final HashMap<String, String> stateMessages;
    /**
     * -1 means no count has been assigned yet; setRemaining assigns one, decrementRemaining counts
     * it down, and a later poll never resets an existing count.
     */
    private final HashMap<String, Integer> remainingCounts;
    private final HashMap<String, Integer> recordsProcessed;
    private final HashMap<String, Integer> recordsFailed;
    /**
     * Values of the batchInfo being parsed, committed together when that element closes.
     */
    private String currentBatchId;
    private String currentState;
    private String currentStateMessage;
    private String currentRecordsProcessed;
    private String currentRecordsFailed;
    /**
     * Text gathered for the current element; cleared at each element start.
     */
    private final StringBuilder textBuffer;
    private final ApiRequest connection;
    private final String sessionId;
    private final String basePath;
    private final boolean throwOnFailure;
    private final XmlStreamParser parser;
    private final boolean sortBatchIds;
    /**
     * Set during parsing when a batch reports failed records and throwOnFailure is on; thrown by
     * finish once the response has been parsed.
     */
    private ApiException3 pendingException;
    /**
     * Used only as the object passed to Strings.waitOn between status polls.
     */
    private final Object waitLock;
    /**
     * Latched by isStillProcessing once every batch is complete; nothing clears it afterwards.
     */
    private boolean finished = false;
    /**
     * Set only by waitForChunkingInit; until then isStillProcessing reports true.
     */
    private boolean initialized = false;

    BatchStatusTracker(final ApiRequest connection, final String sessionId, final String basePath, final boolean throwOnFailure) {
        this.waitLock = new Object();
        this.states = new HashMap();
        this.stateMessages = new HashMap();
        this.remainingCounts = new HashMap();
        this.recordsProcessed = new HashMap();
        this.recordsFailed = new HashMap();
        this.textBuffer = new StringBuilder();
        this.connection = connection;
        this.sessionId = sessionId;
        this.basePath = basePath;
        // The parser receives this object as both listener and step, so its events reach the
        // handlers below.
        this.parser = new XmlStreamParser(this, this);
        this.parser.setStrictMode(false);
        this.sortBatchIds = PkChunkingSupport.isChunkingAvailable(this.connection);
        this.throwOnFailure = throwOnFailure;
    }

    /**
     * True when any batch holds a count of 0 or more, i.e. one that setRemaining assigned; batches
     * still at -1 are ignored.
     */
    public boolean hasPendingBatches() {
        final Enumeration keys = Strings.keys(this.remainingCounts);
        while (keys.hasMoreElements()) {
            final String batchId = (String) keys.nextElement();
            if (this.remainingCounts.get(batchId) > -1) {
                return true;
            }
        }
        return false;
    }

    public int batchCount() {
        return this.states.size();
    }

    /**
     * Returns the first Completed or Failed batch with no assigned count, in sorted order when
     * sortBatchIds is set and map order otherwise, or null when none qualifies. Until setRemaining
     * gives that batch a count, the same id keeps being returned.
     */
    public String findReadyBatchId() {
        final ArrayList batchIds = new ArrayList();
        final Enumeration keys = Strings.keys(this.states);
        while (keys.hasMoreElements()) {
            batchIds.add(keys.nextElement());
        }
        if (this.sortBatchIds) {
            batchIds.sort(new BatchIdComparator());
        }
        for (final String batchId : (ArrayList<String>) batchIds) {
            final String state = this.states.get(batchId);
            if ((state.equals("Completed") || state.equals("Failed")) && this.remainingCounts.get(batchId) == -1) {
                return batchId;
            }
        }
        return null;
    }

    public void setRemaining(final String batchId, final int count) {
        this.remainingCounts.put(batchId, count);
    }

    /**
     * The batch must already have a count; unboxing the null returned for a missing id throws
     * NullPointerException.
     */
    public void decrementRemaining(final String batchId) {
        this.remainingCounts.put(batchId, this.remainingCounts.get(batchId) - 1);
    }

    /**
     * Polls one batch until its state is NotProcessed, then marks the tracker initialized. Failed
     * aborts at once with the batch's state message, and any other known state waits pollInterval
     * before the next request. timeout is in milliseconds against the wall clock, so 60000 stops
     * polling about a minute after the call and throws the time-out warning.
     */
    public void waitForChunkingInit(final String key, final int timeout, final int pollInterval, final Logger context) throws ApiException3 {
        final long deadline = System.currentTimeMillis() + timeout;
        final RequestInfo newRequest = SoapRequestFactory.newXmlRequest(this.connection, this.basePath + "/" + key, null, this.connection.getEndpoint(), this.sessionId);
        boolean ready = false;
        // A timeout of -1 waits until the batch leaves the initial state
        while (!ready && (timeout == -1 || System.currentTimeMillis() <= deadline)) {
            RequestRunner.prepare(newRequest, this).send();
            // If the response does not yet contain this batch, the loop repeats without waiting.
            if (this.states.containsKey(key)) {
                if (this.states.get(key).equals("NotProcessed")) {
                    ready = true;
                }
                else {
                    if (this.states.get(key).equals("Failed")) {
                        throw MessageCatalog2.dataSourceException("Batch has failed: " + this.stateMessages.get(key));
                    }
                    Strings.waitOn(this.waitLock, pollInterval);
                }
            }
        }
        if (!ready) {
            throw MessageCatalog2.dataSourceWarning("Timed out waiting PK chunking to initialize.");
        }
        this.initialized = true;
    }

    /**
     * Requests the status of every batch under basePath; the parsed batchInfo elements refresh the
     * maps.
     */
    public void loadBatchInfo(final Logger context) throws ApiException3 {
        RequestRunner.prepare(SoapRequestFactory.newXmlRequest(this.connection, this.basePath, null, this.connection.getEndpoint(), this.sessionId), this).send();
    }

    /**
     * A batch is complete once its state is one of batchStates, except that NotProcessed counts
     * only when recordsProcessed is 0 or less; NotProcessed with 5 processed records is still
     * pending.
     */
    private boolean isBatchComplete(final String batchId) {
        final String state = this.states.get(batchId);
        return Strings.arrayContains(BatchStatusTracker.batchStates, state, true) && (!Strings.equalsIgnoreCase("NotProcessed", state) || this.recordsProcessed.get(batchId) <= 0);
    }

    /**
     * Stays true before initialization and while no batch is known, so an empty first response
     * never ends polling; once every batch is complete the result latches to false without
     * rechecking later polls.
     */
    public boolean isStillProcessing() {
        if (!this.initialized) {
            return true;
        }
        if (this.states.size() == 0) {
            return true;
        }
        if (this.finished) {
            return false;
        }
        final Enumeration keys = Strings.keys(this.states);
        while (keys.hasMoreElements()) {
            if (!this.isBatchComplete((String)keys.nextElement())) {
                return true;
            }
        }
        this.finished = true;
        return false;
    }

    /**
     * Unlike isStillProcessing, this also requires each Completed batch's count to be exactly 0,
     * so a Completed batch never given a count (-1), or one still counting down, fails the check.
     */
    public boolean allBatchesCompleted() {
        final Enumeration keys = Strings.keys(this.states);
        while (keys.hasMoreElements()) {
            final String batchId = (String) keys.nextElement();
            if (!this.isBatchComplete(batchId)) {
                return false;
            }
            if (this.states.get(batchId).equals("Completed") && this.remainingCounts.get(batchId) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes one status row per batch, in the same order findReadyBatchId uses, to the reporter's
     * status writer. Completed and NotProcessed batches count as successes; if none does,
     * including when no batch is known, it throws after the rows are written.
     */
    public void reportBatchStatus(final StatusReporter context, final String tableName, final String jobId) throws ApiException3 {
        final StatusWriter statusWriter = context.getStatusWriter();
        int successCount = 0;
        final ArrayList batchIds = new ArrayList();
        final Enumeration keys = Strings.keys(this.states);
        while (keys.hasMoreElements()) {
            batchIds.add(keys.nextElement());
        }
        if (this.sortBatchIds) {
            batchIds.sort(new BatchIdComparator());
        }
        for (final String batchId : (ArrayList<String>) batchIds) {
            final String state = this.states.get(batchId);
            String stateMessage = null;
            if (this.stateMessages.containsKey(batchId)) {
                stateMessage = this.stateMessages.get(batchId);
            }
            int processed = 0;
            if (this.recordsProcessed.containsKey(batchId)) {
                processed = this.recordsProcessed.get(batchId);
            }
            int failed = 0;
            if (this.recordsFailed.containsKey(batchId)) {
                failed = this.recordsFailed.get(batchId);
            }
            // Each branch adds nine values in the same order, ending with batch id, job id, table
            // name and an empty value.
            final Vector statusRow = new Vector(9);
            if (state.equals("Completed")) {
                ++successCount;
                if (failed == 0) {
                    statusRow.add("true");
                    statusRow.add("0");
                    statusRow.add("");
                    statusRow.add("READ");
                    statusRow.add("" + processed);
                    statusRow.add(batchId);
                    statusRow.add(jobId);
                    statusRow.add(tableName);
                    statusRow.add("");
                }
                else {
                    final String detail = Strings.isNullOrEmpty(stateMessage) ? (": " + stateMessage) : "";
                    statusRow.add("false");
                    statusRow.add("1");
                    statusRow.add(failed + " failed rows" + detail);
                    statusRow.add("DROPPED");
                    statusRow.add("" + processed);
                    statusRow.add(batchId);
                    statusRow.add(jobId);
                    statusRow.add(tableName);
                    statusRow.add("");
                }
            }
            else if (state.equals("NotProcessed")) {
                ++successCount;
                statusRow.add("true");
                statusRow.add("0");
                statusRow.add("Batch was canceled by Salesforce");
                statusRow.add("CANCELED");
                statusRow.add("0");
                statusRow.add(batchId);
                statusRow.add(jobId);
                statusRow.add(tableName);
                statusRow.add("");
            }
            else {
                statusRow.add("false");
                statusRow.add("2");
                statusRow.add(stateMessage);
                statusRow.add("FAILED");
                statusRow.add("0");
                statusRow.add(batchId);
                statusRow.add(jobId);
                statusRow.add(tableName);
                statusRow.add("");
            }
            try {
                statusWriter.writeRow(statusRow);
            }
            catch (Exception ex) {
                throw RteExceptions.wrapWithMessage(ex, "Could not report status of bulk query.");
            }
        }
        if (successCount == 0) {
            throw MessageCatalog2.dataSourceException("Could not execute bulk query, all batches were unsuccessful. Check LastResultInfo#TEMP for more information.");
        }
    }

    /**
     * The parser's trace callbacks are ignored; only onInfo and the element events feed batch
     * data.
     */
    @Override
    public void onWarning(final String message) {
    }

    @Override
    public void onDebug(final String message) {
    }

    @Override
    public void onIndexed(final int index, final String message) {
    }

    @Override
    public void onArray(final String name, final String[] values) {
    }

    @Override
    public void onError(final String message) {
    }

    @Override
    public void onTrace(final String message) {
    }

    @Override
    public void onFatal(final String message) {
    }

    @Override
    public void onPair(final String name, final String value) {
    }

    @Override
    public void onPairEnd(final String name, final String value) {
    }

    /**
     * Response text reaches the parser here chunk by chunk; the parser's callbacks then fill the
     * maps.
     */
    @Override
    public void characters(final char[] buffer, final int offset, final int length) throws Exception {
        this.parser.parse(buffer, offset, length);
    }

    /**
     * Clears parser, collected text and any deferred failure so each new request starts from
     * scratch; strict mode is set off again, as in the constructor.
     */
    @Override
    public void reset() {
        this.parser.reset();
        this.parser.setStrictMode(false);
        this.textBuffer.setLength(0);
        this.pendingException = null;
    }

    /**
     * Raises the failure recorded during parsing only after the whole response has been read, so
     * every batchInfo in it is stored first.
     */
    @Override
    public void finish() throws Exception {
        if (this.pendingException != null) {
            throw this.pendingException;
        }
    }

    /**
     * Appends, so text delivered in several pieces for one element is joined.
     */
    @Override
    public void onInfo(final String text) {
        this.textBuffer.append(text);
    }

    // Element start: clears the collected text and the values of a new batchInfo
    @Override
    public void onEventEnd(final String uri, final String localName, final String qName, final boolean selfClosing) {
        this.textBuffer.setLength(0);
        if (localName.equals("batchInfo")) {
            this.currentBatchId = "";
            this.currentState = "";
            this.currentStateMessage = "";
            this.currentRecordsProcessed = "";
            this.currentRecordsFailed = "";
        }
    }

    // Element end: stores the collected value or, for batchInfo, the whole batch
    @Override
    public void onEvent(final String uri, final String localName, final String qName, final boolean selfClosing) {
        if (localName.equals("batchInfo")) {
            // Only a first sighting gets -1; a count already set by setRemaining survives repeated
            // polls.
            if (!this.remainingCounts.containsKey(this.currentBatchId)) {
                this.remainingCounts.put(this.currentBatchId, -1);
            }
            this.states.put(this.currentBatchId, this.currentState);
            this.stateMessages.put(this.currentBatchId, Strings.valueOrDefault(this.currentStateMessage, ""));
            try {
                // Unparsable counts fall back to 0 through the catch blocks.
                this.recordsProcessed.put(this.currentBatchId, Strings.parseInt(this.currentRecordsProcessed, 0));
            }
            catch (Exception ex) {
                this.recordsProcessed.put(this.currentBatchId, 0);
            }
            try {
                final int failedCount = Strings.parseInt(this.currentRecordsFailed, 0);
                // When several batches in one response have failed records, only the last one's
                // exception is kept.
                if (failedCount > 0 && this.throwOnFailure) {
                    this.pendingException = ApiException2.create("The batch with id = '{0}' has failed with state = '{1}'.", this.currentBatchId, this.currentState);
                }
                this.recordsFailed.put(this.currentBatchId, failedCount);
            }
            catch (Exception ex) {
                this.recordsFailed.put(this.currentBatchId, 0);
            }
        }
        else if (localName.equals("id")) {
            // Child elements copy the text collected since their start into the pending batch
            // fields; the id text is used verbatim as the map key.
            this.currentBatchId = this.textBuffer.toString();
        }
        else if (localName.equals("state")) {
            this.currentState = this.textBuffer.toString();
        }
        else if (localName.equals("stateMessage")) {
            this.currentStateMessage = this.textBuffer.toString();
        }
        else if (localName.equals("numberRecordsProcessed")) {
            this.currentRecordsProcessed = this.textBuffer.toString();
        }
        else if (localName.equals("numberRecordsFailed")) {
            this.currentRecordsFailed = this.textBuffer.toString();
        }
    }
}
