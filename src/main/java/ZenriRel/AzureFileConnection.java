/*
 * Connects a base file client to a storage file service by holding account credentials, a shared
 * access signature, the endpoint and request options, and exposing them through a string-keyed
 * property dispatcher. Each request goes through executeRequest, which merges default and URL
 * query parameters into the final URL, parses the configured request headers, signs with the
 * account key or forwards a token, flushes the headers to the base class, sends, and then clears
 * per-request state in a finally block. Uploads enter through writeChunk and putRange, which add
 * range headers before sending. resetState restores the defaults and is run by both the
 * constructor and reset.
 */
package ZenriRel;

import java.util.Vector;

public class AzureFileConnection extends BaseFileClient implements RowListener
{
	private Vector queuedEntries = new Vector<>();
	/**
	 * HeaderEntry items that are added as query parameters on every request, by addHeaders and
	 * again by appendQuery step (1).
	 */
	private Vector defaultParams = new Vector<>();
	private Vector extraEntries = new Vector<>();
	private Vector pendingHeaders = new Vector<>();
	private Vector outgoingHeaders = new Vector<>();
	/**
	 * When both the account name and key are non-empty, usesOAuth returns false and signRequest
	 * passes them to the signer for shared key signing.
	 */
	private Stopwatch accountName2 = new Stopwatch();
	private Stopwatch accountKey = new Stopwatch();
    
    private Stopwatch subscriptionId = new Stopwatch();
    private Stopwatch resourceGroupName = new Stopwatch();

	private Stopwatch copyId = new Stopwatch();
	private Stopwatch copyProgress = new Stopwatch();
	private Stopwatch copyStatus = new Stopwatch();
	private Stopwatch copyStatusDesc = new Stopwatch();
	/**
	 * Read and written only through the CreateShareQuota property, and zeroed by resetState.
	 */
	private int shareQuota;
	private boolean deleteShareSnapshots;
	private Stopwatch endpoint = new Stopwatch();
	/**
	 * Holds -1 or a value from 1 to 5000; setMaxResults enforces this and resetState restores -1.
	 */
	private int maxResults;
	private Stopwatch marker = new Stopwatch();
	/**
	 * Upload source that putRange falls back to when it is given no body.
	 */
	private DataSource sourceStream = new DataSource();
	private Stopwatch scratch = new Stopwatch();
	private boolean sendMetadata;
	private boolean sendMetadataOnCopy;
	private Stopwatch rangeBuffer = new Stopwatch();
	/**
	 * Appended to the URL's query string by appendQuery. When it is set but the account name or
	 * key is missing, usesOAuth returns false.
	 */
	private Stopwatch sharedAccessSignature = new Stopwatch();
	private Stopwatch tempBuffer = new Stopwatch();
	private Stopwatch requestHeaders = new Stopwatch();
	
	private boolean ready;
	
	/**
	 * When non-empty, signRequest skips signing, forwards this value and adds the backup
	 * request-intent header, and usesOAuth returns true.
	 */
	private Stopwatch backupIntent = new Stopwatch();
	/**
	 * Supplies the OAuth settings, the token and the refresh flag. It also claims any property not
	 * matched by name earlier in getProperty.
	 */
	private TraceSettings fileTracker;
	private JsonResponse requestWriter;
	private JsonResponse responseReader;
	/**
	 * Holds "files" or "shares" only, as checked by applyOAuthProfile; the default is "files".
	 */
	private Stopwatch oauthProfile = new Stopwatch();
	private Stopwatch tenantId = new Stopwatch();
	private RequestSigner signer;
	/**
	 * File name that writeChunk uploads each range to.
	 */
	private Stopwatch uploadPath = new Stopwatch();


    /**
     * The field initializer that sets delegate to null runs right after super returns, before this
     * body, so the assignment below is kept. The delegate is stored only when the passed object
     * implements RowListener.
     */
    public AzureFileConnection(final Object delegate, final Object params)
    {
    	super(delegate, params);
    	if (delegate instanceof RowListener)
    	{
    		this.delegate = (RowListener) delegate;
    	}
		// The signer must exist before resetState runs, because resetState calls signer.reset().
		this.signer = new RequestSigner(params);
		this.fileTracker = new TraceSettings(null, params, this);
    	fileTracker.configure("","","");
		requestWriter = new JsonResponse(delegate, params);
		responseReader = new JsonResponse(delegate, params);
    	resetState();
    }

	private RowListener delegate = null;
    
    /**
     * Clears every buffer and restores the default flags, the endpoint suffix, the inherited
     * fragment size and the OAuth profile. The tracker is reconfigured here only once the base
     * class reports it is initialized; the constructor has already configured it before its first
     * call.
     */
    private void resetState()
    {
    	this.shareQuota = 0;
    	this.deleteShareSnapshots = false;
		this.fragmentSize = 4194304;
		this.maxResults = -1;
		this.sendMetadata = false;
		this.sendMetadataOnCopy = false;
		accountName2.clear();
		accountKey.clear();
		this.ready = true;
		this.signer.reset();
		copyId.clear();
		copyProgress.clear();
		copyStatus.clear();
		copyStatusDesc.clear();
		endpoint.set(".core.windows.net");
		this.queuedEntries.clear();
		this.marker.clear();
		this.defaultParams.clear();
		this.extraEntries.clear();
		this.pendingHeaders.clear();
		this.sourceStream.clear();
		this.scratch.clear();
		this.rangeBuffer.clear();
		this.sharedAccessSignature.clear();
		this.outgoingHeaders.clear();
		this.tempBuffer.clear();
		this.uploadPath.clear();
		this.backupIntent.clear();
		this.requestHeaders.clear();
        this.subscriptionId.clear();
        this.resourceGroupName.clear();
		oauthProfile.set("files");
		this.tenantId.clear();
		
		if (initialized)
			fileTracker.configure("","", "");
    }

    public String getEndpoint() {
		return this.endpoint.value();
	}

	/**
	 * Trims the value, restores the default suffix when the result is empty, and removes one
	 * trailing slash. For example, " .example.net/ " becomes ".example.net", while "x//" becomes
	 * "x/".
	 */
	public void setEndpoint(String value) {
		this.endpoint.set(value);
        this.endpoint.trim();

        if (this.endpoint.length() == 0)
        {
            this.endpoint.set(".core.windows.net");
        }
        else
        {
            if(this.endpoint.endsWith("/"))
            {
                this.endpoint.keepRange(0, this.endpoint.length() - 1); // remove trailing-slash
            }
        }
	}

	private int getMaxResults() {
		return this.maxResults;
	}

	/**
	 * A value of 0 or 5001 throws ApiException 202; -1, 1 and 5000 are stored.
	 */
	private void setMaxResults(int value) {
		
        if ((value != -1) &&
			 (value < 1 || value > 5000))
		{
		    throw new ApiException(202, "Valid values for MaxResults are -1 or 1-5000 (inclusive).");
		}
		   
		this.maxResults = value;
	}
	
	@Override
	public String getRequestHeaders() {
		return this.requestHeaders.value();
	}

	@Override
	public void setRequestHeaders(String value) {
		this.requestHeaders.set(value);
	}
	
	@Override
	public void setRange(String value) {
		rangeSpec.set(value);
	}

	@Override
	public String getBackupIntent() {
		return this.backupIntent.value();
	}

	@Override
	public void setBackupIntent(String value) {
		this.backupIntent.set(value);
	}
	
	/**
	 * The profile is validated before anything changes, so a rejected value leaves both the
	 * profile and the tracker credentials as they were. Once a profile is accepted, the client id,
	 * secret, access token and refresh token are emptied, so the tracker holds no credentials from
	 * the previous profile.
	 */
	private void applyOAuthProfile(String value)
	{
		Stopwatch s = new Stopwatch();
		s.set(value);
		if (!s.equals("files") && !s.equals("shares"))
			throw new ApiException(202, "Valid values for OAuthProfile.");
		
		this.oauthProfile.set(value);
		
		this.fileTracker.oauth().setClientId("");
		this.fileTracker.oauth().setClientSecret("");
		this.fileTracker.oauth().setAccessToken("");
		this.fileTracker.oauth().setRefreshToken("");
	}

	/**
	 * The base state is reset first, then this class's fields.
	 */
	@Override
	public void reset() {
		super.reset();
		this.resetState();
	}


    /**
     * Handles both reads and writes. Read-only names such as CopyId only match on a get, so a set
     * of one of them falls through to the tracker or to the base class. Local names are checked
     * before the tracker, so they take precedence.
     */
    @Override
	protected String getProperty(PropertyAccessor prop) throws ApiException
	{
		if (prop.is("APIVersion") && prop.isGet())
		{
			return "2022-11-02";
		}
		else if (prop.is("CopyId") && prop.isGet())
		{
			return this.copyId.value();
		}
		else if (prop.is("CopyProgress") && prop.isGet())
		{
			return this.copyProgress.value();
		}
		else if (prop.is("CopyStatus") && prop.isGet())
		{
			return this.copyStatus.value();
		}
		else if (prop.is("CopyStatusDesc") && prop.isGet())
		{
			return this.copyStatusDesc.value();
		}
		else if (prop.is("CreateShareQuota"))
		{
			if (prop.isGet())
			{
				// The int is turned into text by string concatenation, e.g. 100 gives "100".
				return "" + this.shareQuota;
			}
			else
			{
				this.shareQuota = prop.intValue();
			}
		}
		else if (prop.is("DeleteShareSnapshots"))
		{
			if (prop.isGet())
			{
				// Booleans are reported as "True" or "False".
				return this.deleteShareSnapshots ? "True" : "False";
			}
			else
			{
				this.deleteShareSnapshots = prop.booleanValue();
			}
		}
		else if (prop.is("Endpoint"))
		{
			if (prop.isGet())
			{
				return getEndpoint();
			}
			else
			{
				this.setEndpoint(prop.stringValue());
			}
		}	
		else if (prop.is("FragmentSize") && !prop.isGet())
		{
			return "";
		}	
		else if (prop.is("LastStringToSign") && prop.isGet())
		{
			return this.signer.lastStringToSign();
		}	
		else if (prop.is("MaxResults"))
		{
			if (prop.isGet())
			{
				return "" + this.getMaxResults();
			}
			else
			{
				this.setMaxResults(prop.intValue());
			}
		}
        else if (prop.is("SendMetadata"))
		{
			if (prop.isGet())
			{
				return this.sendMetadata ? "True" : "False";
			}
			else
			{
				this.sendMetadata = prop.booleanValue();
			}
		}
		else if (prop.is("SendMetadataOnCopy"))
		{
			if (prop.isGet())
			{
				return this.sendMetadataOnCopy ? "True" : "False";
			}
			else
			{
				this.sendMetadataOnCopy = prop.booleanValue();
			}
		}
		else if (prop.is("SharedAccessSignature"))
		{
			if (prop.isGet())
			{
				return this.sharedAccessSignature.value();
			}
			else
			{
				this.sharedAccessSignature.set(prop.stringValue());
			}
		}
		else if (prop.is("AccountName"))
		{
			if (prop.isGet())
			{
				return this.accountName2.value();
			}
			else
			{
				this.accountName2.set(prop.stringValue());
			}
		}
		else if (prop.is("AccountKey"))
		{
			if (prop.isGet())
			{
				return this.accountKey.value();
			}
			else
			{
				this.accountKey.set(prop.stringValue());
			}
		}
        else if (prop.is("SubscriptionID"))
        {
            if (prop.isGet())
            {
                return this.subscriptionId.value();
            }
            else
            {
                this.subscriptionId.set(prop.stringValue());
            }
        }
        else if (prop.is("ResourceGroupName"))
        {
            if (prop.isGet())
            {
                return this.resourceGroupName.value();
            }
            else
            {
                this.resourceGroupName.set(prop.stringValue());
            }
        }
		else if (prop.is("OAuthProfile"))
		{
			if (prop.isGet())
			{
				return this.oauthProfile.value();
			}
			else
			{
				this.applyOAuthProfile(prop.stringValue());
			}
		}
		else if (prop.is("TenantID"))
		{
			if (prop.isGet())
			{
				return this.tenantId.value();
			}
			else
			{
				this.tenantId.set(prop.stringValue());
			}
		}

		else if (fileTracker != null && fileTracker.handlesProperty(prop)) {
			return fileTracker.getProperty(prop);
		}
		else if (prop.is("LogLevel")) {
			if (prop.isGet())
				return super.getProperty(prop);

			this.fileTracker.getProperty(prop);
			return super.getProperty(prop);
			
		} else if (prop.is("Range")) {
			if (prop.isGet()) {
				return this.rangeSpec.value();
			}
			else
				this.rangeSpec.set(prop.stringValue());
		}
		else
			return super.getProperty(prop);

		// Every set branch that does not return ends here with an empty string.
		return "";
	}

    /**
     * @param offset - range[offset ... offset + length - 1]
     */
	private void putRange(final String fileName, final long offset, final DataSource body)
	{
		// The length comes from the body when one is given, and from sourceStream otherwise.
		long uploadLen = body != null? body.getLength() : sourceLength(this.sourceStream);
		
		// The range end is inclusive: offset 100 with 50 bytes gives "bytes=100-149". With zero
		// bytes the range collapses to "bytes=100-100".
		long endPos = uploadLen > 0? (offset + uploadLen -1) : offset;
		Stopwatch range = new Stopwatch();
		addQueryParam("comp", "range");
		addHeader("x-ms-write", "update");
		range.set("bytes="); range.appendLong(offset); range.append('-'); range.appendLong(endPos);
        addHeader("x-ms-range", range.value());

		try
		{
			setUploadLength(uploadLen);

			if (body != null)
			{
				// (3) Get bytes and push on wire.
				executeRequest( fileName, 5, body.getBytes(),
						body.getLength(), false );
			}
			else if (usesUploadStream(""))
			{
				// (3) Get bytes and push on wire.
				executeRequest( fileName, 5, this.sourceStream.getBytes(),
						this.sourceStream.getLength(), false );
			}
			else
			{
				// With no in-memory bytes the data is sent from a file, so the content length is
				// given to the signer here rather than in executeRequest.
				signer.setContentLength(uploadLen);
				sendFromFile( fileName, 5, "" );
			}
		}
		finally
		{
			// finishRange runs even when sending throws.
			finishRange();
		}
	}

	@Override
	protected void writeChunk(DataSource body, long writeOffset)
	{
		// writePosition advances only after putRange returns. If putRange throws, the position
		// stays where it was.
		putRange(uploadPath.value(), writeOffset, body);
		writePosition += body.getLength();
	}
	


	/**
	 * When rangeCheckRequired is true, names already present in queryParams are skipped.
	 * executeRequest passes false, so every default parameter is added.
	 */
	private void addHeaders(boolean rangeCheckRequired)
	{
		for (int idx = 0; idx < this.defaultParams.size(); idx++)
		{
			HeaderEntry hve = (HeaderEntry) this.defaultParams.get(idx);
			// when checking, skip parameters that are already set
			if (!rangeCheckRequired || !containsParam(queryParams, hve.getName()))
				addQueryParam(hve.getName(), hve.getValue());
		}
	}
	
	/**
	 * Builds the final URL in sb. It appends the shared access signature, moves every parameter
	 * from the URL's query string into queryParams, cuts the URL at '?', and writes all parameters
	 * back encoded. For example, URL "u?x=1" with signature "?sig=z" becomes "u?x=1&sig=z", is
	 * split into x=1 and sig=z, and is rebuilt from queryParams.
	 */
	private void appendQuery(String url, Stopwatch sb)
	{
		sb.set(url);
		sb.normalize();

		// (0) Add in the shared access signature, if one is set
		if (this.sharedAccessSignature.length() > 0)
		{
			Stopwatch sas = new Stopwatch();
			sas.set(this.sharedAccessSignature.value());
			if (sas.indexOf('?') == 0)
				sas.removeFirst(1);
			// Uses '&' when the URL already has a query string and '?' when it does not.
			sb.append(sb.indexOf('?') > -1 ? '&' : '?');
			sb.append(sas.value());
		}

		// (1) Add in any defined params
		for (int idx = 0; idx < this.defaultParams.size(); idx++)
		{
			HeaderEntry hve = (HeaderEntry) this.defaultParams.get(idx);
			addQueryParam(hve.getName(), hve.getValue());
		}

		// (2) Next, if URL has query string, add in its parameters
		int oqp = sb.indexOf('?');
		if (oqp > -1)
		{
			StringList headers = new StringList();
			split(sb.substringFrom(oqp + 1), "&", headers);
			sb.keepRange(0, oqp);
			Stopwatch hn = new Stopwatch();
			Stopwatch hv = new Stopwatch();
			for (int idx = 0; idx < headers.size(); idx++)
			{
				hn.set(headers.getString(idx));

				// Check for empty value
				int eqp = hn.indexOf('=');
				// A pair with no '=', or with '=' as its last character, gets an empty value. A
				// pair such as "=v", with an empty name, is dropped by the continue below.
				if ((eqp < 0) || (eqp >= hn.length()-1))
				{
					hv.clear();
				}
				// Check for empty name (can happen and use of '=' in value is allowed)
				else if (eqp > 0)
				{
					hv.set(hn.substringFrom(eqp + 1));
					// The value is decoded here because step (3) encodes it again, which keeps it
					// from being double-encoded.
					hv.urlDecode();
					hn.keepRange(0, eqp);
				}
				else
				{
					continue;
				}

				addQueryParam(hn.value(), hv.value());
			}
		}

		// (3) Last step - add in the query parameters separately
		for (int i = 0; i < this.queryParams.size(); i++)
		{
			HeaderEntry qpi = (HeaderEntry) this.queryParams.get(i);
			// The URL was cut at '?' above, so the first parameter opens a new query string.
			sb.append(i > 0 ? '&' : '?');

			sb.appendEncoded(qpi.getName());
			sb.append('=');
			sb.appendEncoded(qpi.getValue());
		}
	}
	
	/**
	 * Parse the configured request headers (one per line) and add them to the outgoing headers.
	 * Lines without a colon continue the previous header.
	 */
	private void parseRequestHeaders()
	{
		Stopwatch s = new Stopwatch();
    	// The version header is added before the user headers on every request.
    	addHeader("x-ms-version", "2022-11-02");

    	// Split by line and process
		PathSplitter ps = new PathSplitter();
		HeaderValue currentHeader = null;
		ps.init(requestHeaders.value(), "\r\n");
		ps.setSkipEmpty(true);
		HeaderValue hve;
		while (ps.hasNext())
		{
			s.set(ps.next());
			int csp = s.indexOf(':');
			if (csp >= 0)
			{
				hve = new HeaderValue();
				hve.setName(s.value(), csp);
				s.removeFirst(csp+1);
				s.trim();
				hve.setValue(s.value());
				headerList.add(hve);
				currentHeader = hve;
			}
			else
			{
				// A continuation line that comes before any header line is dropped. For example,
				// "A: 1" followed by "  2" gives A the value "1 2".
				if (currentHeader != null)
				{
					s.trim();
					currentHeader.appendValue(" ");	// name continued, so add space
					currentHeader.appendValue(s.value());
				}
			}
		}
	}

    /**
     * There are three cases. A set backupIntent is forwarded as is. Otherwise a tracker token is
     * forwarded, and only when there is neither does the signer compute a signature from the
     * canonical request, the query parameters and the headers. The first two cases also add the
     * backup request-intent header.
     */
    private void signRequest(final int verb, final String type)
	{
		if (backupIntent.length() == 0)
		{
			if (lengthOf(fileTracker.getToken()) > 0) {
				addHeader("x-ms-file-request-intent", "backup");
				super.setBackupIntent(fileTracker.getToken());
				return;
			}

			final Stopwatch canonical = new Stopwatch();
			final Stopwatch sb = new Stopwatch();
			buildCanonicalRequest(verb, canonical);
	
			this.signer.setCredentials(this.accountKey.value(), this.accountName2.value());
			this.signer.signRequest(canonical.value(), type, queryParams, headerList, sb);
	
			super.setBackupIntent(sb.value());
		}
		else
		{
			addHeader("x-ms-file-request-intent", "backup");
			super.setBackupIntent(backupIntent.value());
			return;
		}
	}

	/**
	 * Turns headerList into "Name: value\r\n" lines. It runs after signRequest, so any header
	 * added while signing is included.
	 */
	private void flushHeaders()
	{
		Stopwatch sb = new Stopwatch();
		String name, value;
		HeaderEntry hve;
		for (int idx = 0; idx < headerList.size(); idx++)
		{
			hve = (HeaderEntry) headerList.get(idx);
			name = hve.getName();
			value = hve.getValue();
			sb.append(name); sb.append(": "); sb.append(value); sb.append("\r\n");
		}

		super.setRequestHeaders(sb.value());
	}
	
	/**
	 * Returns true when backupIntent is set, when the tracker is enabled with an access token, or
	 * when the account name or key is missing and no signature is set. Returns false when both the
	 * name and key are set, or when only a signature is available.
	 */
	private boolean usesOAuth()
	{
		if(backupIntent.length() > 0)
			return true;
		
		if(fileTracker.isEnabled() && fileTracker.oauth().getAccessToken().length() > 0)
			return true;
	
		if (!(accountKey.length() > 0 && accountName2.length() > 0))
		{
			if(sharedAccessSignature.length() > 0)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		
		return false;
	}

	@Override
	protected void executeRequest(final String fn, final int verb,
			final byte[] bytes, int nobytes, boolean disposeBytes)
	{
		// A negative count means the whole array is used.
		if (nobytes < 0)
		{
			nobytes = bytes.length;
		}
		
		// The token is refreshed only when no backupIntent is set and usesOAuth returns true, and
		// the refresh flag is cleared first.
		if (backupIntent.length() == 0) {
			if (usesOAuth())
			{
				if(this.fileTracker.needsRefresh())
				{
					this.fileTracker.setNeedsRefresh(false);
					super.setBackupIntent(fileTracker.getToken());
				}
			}
		}

		try
		{
			Stopwatch url = new Stopwatch();

			addHeaders(false);
			appendQuery(fn, url);
			parseRequestHeaders();
			// The content length is given to the signer only for a non-empty body.
			if (nobytes > 0)
			{
				this.signer.setContentLength(nobytes);
			}

			signRequest(verb, url.value());
			flushHeaders();

			super.setUrl(url.value());
			
			setBody(bytes, 0, nobytes);
            
			sendRequest(verb, disposeBytes);
		}
		finally
		{
			// This cleanup runs even when sending throws, so the next request starts with cleared
			// state.
			if (!keepConnection)
			{
				closeConnection();
			}
			releaseResponse();
			clearRequest();
		}
	}

	@Override
	protected void clearRequest() {
		// Clears the values that executeRequest set on the base class for this request.
		super.clearRequest();
		super.setBackupIntent("");
		super.setContentType("");
		super.setRequestHeaders("");
		super.setRange("");
	}
	
	@Override
	protected void checkErrorCode() {
		String err = responseHeader("x-ms-error-code");
		// A response without the error-code header is not treated as an error here.
		if (lengthOf(err) <= 0)
			return;

		Stopwatch s = new Stopwatch();
		try {
			// Any exception while formatting is swallowed, which leaves whatever text was built so
			// far.
			s.format("Server Error [%s]: ", new Object[]{err});
			s.append(asText(responseData()));
		} catch (Exception e) {
		}

		if (s.length() == 0)
			return;

		// A message containing AuthenticationFailed gives code 603, and any other message gives
		// 600.
		if (s.contains("AuthenticationFailed"))
			throw new ApiException(603, s.value());
		else
			throw new ApiException(600, s.value());
	}

	@Override
	protected void parseErrorResponse(Stopwatch sb)
	{
		Stopwatch s = new Stopwatch();
		clearXml();
		try
		{
			xmlReader.load(sb.value());
			xmlReader.parse();
			selectXPath("/Error/Code");
			s.format("Server Error [%s]", new Object[]{xpathText()});
			if (trySelectXPath("/Error/Message"))
			{
				s.append(": ");
				s.append(xpathText());
			}
			if (trySelectXPath("/Error/Reason"))
			{
				s.append(" (Reason: ");
				s.append(xpathText());
				s.append(')');
			}
			if (trySelectXPath("/Error/HeaderName"))
			{
				s.append(" (HeaderName: ");
				s.append(xpathText());
				s.append(')');
			}

		}
		catch (Exception e)
		{
			s.set("Unable to parse the response error from the received data.");
		}

		if (s.contains("AuthenticationFailed"))
			throw new ApiException(603, s.value());
		else
			throw new ApiException(600, s.value());
	}

	@Override
	public void onRow(int stopIdx, int count, boolean[] flags) {
		if (this.delegate != null)
			this.delegate.onRow(stopIdx, count, flags);	
	}
}
