/*
 * Base for request operations that turns error rows into a chained exception and builds result
 * parsers, together with static helpers that read request or connection options. processRequest
 * collects errors from the request results and finishes the request only when no error result was
 * built. createQuery chooses a passthrough XmlRowParser or an aggregate QueryResultParser from
 * request attributes; for joins, the aggregate parser reuses a parent row cached in the request
 * scope. Other helpers clean character buffers, decide OAuth, MFA and archive behavior, and fetch
 * a session id, logging in when the request lacks one.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
* Shared helpers for Salesforce operations.
*/
public class SalesforceOperation extends OperationBase implements BatchListener {
  public static String outputDescriptor="<output name=ssl:issuer          desc='The issuer of the SSL certificate.' /><output name=ssl:subject         desc='The subject of the SSL certificate.' /><output name=ssl:effectivedate    desc='A date before which the certificate is not valid.'/><output name=ssl:expirationdate   desc='A date after which the certificate is not valid.'/><output name=ssl:issuer           desc='The issuer of the SSL certificate.' /><output name=ssl:publickey        desc='The public key of the certificate.'/><output name=ssl:serialnum        desc='The serial number of the certificate encoded as a String.'/><output name=ssl:status#          desc='Shows the progress of the secure connection. Only returned if &apos;showsslstatus&apos; is TRUE.'/><output name=ssl:subject          desc='The subject of the SSL certificate.' />";;

    public static String[] salesforceObjectTypes = {"Case", "CaseComment", "Contact", "User"};
    public static String[] autoResponseTriggers = {"triggerAutoResponseEmail", "triggerOtherEmail", "triggerUserEmail"};
    // error state
    protected ParseException errorResult = null;
    /**
     * Set by collectErrors once any error row is found, and never cleared in this class.
     */
    public boolean errorsPresent = false;

    private final boolean strictMode = false;

    /**
     * outputDescriptor is static, so constructing any instance clears it for the whole class. The
     * operation also starts disabled.
     */
    public SalesforceOperation() {
    	outputDescriptor = "";
        setEnabled(false);
    }

    @Override
    public void setParameters(ArrayList<ConfigMap> args) throws ApiException3 {
    }

    /**
     * Errors are collected without full names. The request is finished unless errors were found
     * and an error result was built.
     */
    @Override
    public void processRequest(ApiRequest req) throws ApiException3 {
        collectErrors(req.getResults(), false);
        if (!errorsPresent || errorResult == null) req.finish();
    }

    /**
     * Does nothing when there are no errors.statuscode values. Otherwise each row i gives one
     * message: the code, " : ", optionally "[fullname] ", then the text. For example, code E1 with
     * message Bad gives "E1 : Bad", or "E1 : [Acct] Bad" with names. Each message is passed to
     * RteExceptions.oauthException with the previous errorResult, and the builder is cleared
     * before the next row.
     */
    public void collectErrors(ConfigMap results, boolean appendFullName) throws ApiException3 {
        int endInd = results.getCount("errors.statuscode");
        if (endInd == 0) return;
        errorsPresent = true;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < endInd; i++) {
            sb.append(results.getValueAt("errors.statuscode", i)).append(" : ");
            if (appendFullName) {
	            sb.append("[").append(results.getValueAt("fullname", i)).append("]")
	            .append(" ");
	        }
            sb.append(results.getValueAt("errors.message", i));
            errorResult = RteExceptions.oauthException(
            errorResult, MessageCatalog.messageBuilder(sb.toString()).build());
            sb.setLength(0);
        }
    }

    /**
     * Returns "?" when the connection option ReplaceInvalidUtf8Chars is true, and null otherwise.
     * Any exception, including a connection object that is not a BindOptions, also gives null.
     */
    public static String getInvalidUtf8Replacement(ApiRequest req) {
    	try {
    		return (StringUtils.toBoolean(((BindOptions)req.getObject("connection")).get("ReplaceInvalidUtf8Chars"), false)) ? "?" : null;
    	} catch (Exception e) {
    		return null;
    	}
    }

    /**
     * Same rule as the request overload, read directly from the given options.
     */
    public static String getInvalidUtf8Replacement(BindOptions binds) {
    	try {
    		return (StringUtils.toBoolean(binds.get("ReplaceInvalidUtf8Chars"), false)) ? "?" : null;
    	} catch (Exception e) {
    		return null;
    	}
    }
    
    /**
     * True when authscheme is one of the listed schemes, or when it is "auto" (ignoring case),
     * initiateoauth is non-empty, and user or password is missing. For example, auto with a user
     * but an empty password gives true, while auto with both set gives false.
     */
    public static boolean usesOAuth(BindOptions binds) throws ApiException3 {
		String auth = binds.get("authscheme");
		return StringUtils.arrayContains(new String[] {"oauth", "OAuthClient", "oauthpassword", "oauthjwt", "azuread", "oauthpkce"}, auth, true) ||
				(StringUtils.equalsIgnoreCase(auth, "auto") && !StringUtils.isNullOrEmpty(binds.get("initiateoauth")) &&
				(StringUtils.isNullOrEmpty(binds.get("user")) || StringUtils.isNullOrEmpty(binds.get("password"))));
	}

    /**
     * Defaults to false, and any exception while fetching or casting the connection options also
     * gives false.
     */
    public static boolean shouldRemoveBom(ApiRequest req) {
        try {
            BindOptions props = (BindOptions)req.getObject("connection");
            return props.getBoolean("RemoveBOMCharacter", false);
        } catch (Exception e) {}

        return false;
    }

    /**
     * Same pattern as shouldRemoveBom, for the RemovePrivateChar option.
     */
    public static boolean shouldRemovePrivateChars(ApiRequest req) {
        try {
            BindOptions props = (BindOptions)req.getObject("connection");
            return props.getBoolean("RemovePrivateChar", false);
        } catch (Exception e) {}

        return false;
    }

    /**
     * Rewrites buf in place: each private-use char from buf[off] to buf[off + len - 1] becomes
     * '?', and chars outside that window are untouched.
     */
    public static void replacePrivateChars(char[] buf, int off, int len) {
        for (int i = 0; i < len; ++i) {
            if (isPrivateUseChar(buf[i + off])) {
                buf[i + off] = '?';
            }
        }
    }

    /**
     * Example: U+E000 and U+F8FF give true, and 'A' (0x41) gives false.
     */
    public static boolean isPrivateUseChar(char ch) {
    	int c = Character.codePointAt(new char[] {ch}, 0);
        return (c >= 0xE000 && c <= 0xF8FF) ||
            (c >= 0xF0000 && c <= 0xFFFFD) ||
            (c >= 0x100000 && c <= 0x10FFFD);
    }

    /**
     * Uses a 4096-unit buffer and UTF-8, with the request's invalid-character replacement, which
     * is "?" or null.
     */
    public static Utf8Writer createUtf8Writer(CharSink outputStream, ApiRequest req) {
    	return new Utf8Writer(4096,
            "utf-8", getInvalidUtf8Replacement(req), outputStream);
    }

    /**
     * First counts the U+FEFF chars in the window. If there are none, the same array is returned
     * unchanged. Otherwise a new array of len minus count chars holds the remaining chars in order
     * from index 0; for example, len 5 with 2 BOMs gives 3 chars.
     */
    public static char[] removeBomChars(char[] buf, int off, int len) {
        int count = 0;
        for (int i = 0; i < len; ++i) {
            if (buf[i + off] == (char)0xFEFF) {
                ++count;
            }
        }

        if (count > 0) {
            char[] newbuf = new char[len - count];
            for (int srci = 0, desti = 0; srci < len; ++srci) {
                if (buf[srci + off] != (char)0xFEFF) {
                    newbuf[desti++] = buf[srci + off];
                }
            }
            buf = newbuf;
        }

        return buf;
    }
    
    /**
     * True only when authscheme is "okta" (ignoring case) and SSOProperties holds a pair named
     * mfatype (ignoring case), whatever its value. Any exception while parsing ends the scan with
     * the result reached so far.
     */
    public static boolean isMfaRequired(ConnectionHolder connection) {
    	boolean returnValue = false;
    	if (StringUtils.equalsIgnoreCase(connection.getProperty("authscheme"), "okta") && !StringUtils.isNullOrEmpty(connection.getProperty("SSOProperties"))) {
    		String ssoProperties = connection.getProperty("SSOProperties");
    		ConnectionStringParser ssoParser;
    		try {
            	ssoParser = new ConnectionStringParser(ssoProperties);
            	NameValuePair2 thisProp = null;
    	    while((thisProp = ssoParser.nextPair()) != null) {
    		    if (thisProp.name !=null) {
    		    	if(StringUtils.equalsIgnoreCase(thisProp.name, "mfatype")) {
    		    		returnValue = true;
    		    	}
    		    }
    	    }
            } catch (Exception e) {
            }
    	}
    	return returnValue;
    }

    /**
     * A true passthroughbasiccount makes the parser only count rows and skips all column setup.
     * Otherwise columns come from passthroughoutputcols in order, key names from
     * passthroughpmbindings lowercased, and aliases from aggregateresultname.
     */
    protected XmlRowParser buildPassthroughQuery() throws ApiException3 {
        XmlRowParser result = new XmlRowParser(request);
        if (StringUtils.toBoolean(request.getAttribute("passthroughbasiccount"), false)) {
            result.startCount();
        } else {
            String[] outputColNames = new String[request.getAttributeCount("passthroughoutputcols")];
            for (int i = 0; i < outputColNames.length; ++i) {
                outputColNames[i] = request.getAttributeAt("passthroughoutputcols", i);
            }

            result.setColumns(outputColNames);
            int mappingCount = request.getAttributeCount("passthroughpmbindings");
            if (mappingCount > 0) {
                ArrayList outputIndex = new ArrayList();
                for (int i = 0; i < mappingCount; ++i) {
                    outputIndex.add(StringUtils.toLower(request.getAttributeAt("passthroughpmbindings", i)));
                }
                result.setKeyNames(outputIndex);
            }

            int annoCount = request.getAttributeCount("aggregateresultname");
            if (annoCount > 0) {
                HashMap rowShapes = new HashMap();
                for (int i = 0; i < annoCount; ++i) {
                    // An alias entry is used only if it splits on '=' into exactly two parts, with
                    // the lowercased left part as the key; for example, "Total=expr0" maps "total"
                    // to "expr0".
                    String[] arr = StringUtils.split(request.getAttributeAt("aggregateresultname", i), "=");
                    if (arr.length == 2) {
                        rowShapes.put(StringUtils.toLower(arr[0]), arr[1]);
                    }
                }
                result.setAliasMap(rowShapes);
            }
        }

        return result;
    }

    /**
     * A true passthroughquery attribute selects the passthrough parser; any other value, including
     * a missing attribute, selects the aggregate parser.
     */
    protected StatementRunner createQuery(BindOptions connectionProps, String rootPath)
            throws ApiException3 {
        StatementRunner result;
        if (StringUtils.toBoolean(request.getAttribute("passthroughquery"), false)) {
            result = buildPassthroughQuery();
        } else {
            result = createAggregateQuery(connectionProps, rootPath);
        }

        return result;
    }

    protected QueryResultParser createAggregateQuery(BindOptions connectionProps, String rootPath)
            throws ApiException3 {
        // Both cache keys are built from rows@next: with rows@next of 2 they become "ParentRow-2"
        // and "ParentRowDict-2", which the join branch below looks up.
        String parentRowKey = StringUtils.format("ParentRow-{0}",
            (Object) request.getAttribute("rows@next"));
        String parentRowMapKey = StringUtils.format("ParentRowDict-{0}",
            (Object) request.getAttribute("rows@next"));

        QueryResultParser result = new QueryResultParser(request);
        result.setRowKeyPrefix(request.getAttribute("aliasmapping"));

        if (request.getAttribute("aggregatedfields") != null) {
            result.addXmlListTags(request.getAttribute("aggregatedfields"));
        }

        if (connectionProps.get("AggregateCompoundFieldsFormat") != null) {
        	result.setValueMode(connectionProps.get("AggregateCompoundFieldsFormat"));
        }

        if (request.getAttribute("xmlaggregatedfields") != null) {
            result.addXmlTags(request.getAttribute("xmlaggregatedfields"));
        }

        // Character cleanup follows the connection options read through the request, while the
        // handler and root path come from the arguments.
        result.setDisableLocator(StringUtils.toBoolean(request.getAttribute("pushRowsNextInItem"), false));
        result.setStripBom(SalesforceOperation.shouldRemoveBom(request));
        result.setReplaceInvalidChars(SalesforceOperation.shouldRemovePrivateChars(request));
        result.setHandler(connectionProps.getHandler());
        result.setRootPath(rootPath);

        // For joins, the parser gets type parsing, the JoinTables mappings and leniency from
        // isC2pInnerJoin. It also gets any parent row and column index map cached under the keys
        // above, and a missing cache entry is simply not applied.
        if (Flags.isTrue(request.getAttribute("IsJoin"))) {
            result.setParseTypes(true);
            result.addTypeMappings(request.getAttribute("JoinTables"));
            result.setLenient(Flags.isTrue(request.getAttribute("isC2pInnerJoin")));

            VariableScope cache = FieldLabelResolver.getScope(request);
            Object parentRow = FieldLabelResolver.getCached(cache, parentRowKey);
            if (parentRow != null) {
                result.setParentRow((Vector)parentRow);
            }

            Object parentRowDictionary = FieldLabelResolver.getCached(cache, parentRowMapKey);
            if (parentRowDictionary != null) {
                result.setColumnIndexMap((HashMap)parentRowDictionary);
            }
        }

        return result;
    }

        // True when ArchiveMode is set or cacheoptions contains skipdeleted
    public static boolean isArchiveMode(BindOptions connectionProps) throws ApiException3 {
        if (StringUtils.toBoolean(connectionProps.get("ArchiveMode"), false)) return true;
        // Matching ignores case because the value is lowercased first, so "SkipDeleted,Other"
        // counts as archive mode.
        String cacheOptions = connectionProps.get("cacheoptions");
        if (!StringUtils.isNullOrEmpty(cacheOptions) && StringUtils.toLower(cacheOptions).contains("skipdeleted")) return true;
        return false;
    }

        // Determine if deleted or archived records should be queried.
    public static boolean isDeletedOrArchived(SelectQuery query, BindOptions props) throws ApiException3 {
        boolean result = false;
        // A filter on isdeleted/isarchived in the query takes precedence.
        if (query != null && query.getWhereClause() != null) {
            // Only a filter that evaluates true settles the result. isarchived is checked only
            // when isdeleted is absent or false. A false or missing filter, or an exception during
            // lookup, leaves the decision to isArchiveMode.
            try {
                // See if the query uses attribute isdeleted
                AbstractElement e = FieldLabelResolver.findElement(query.getWhereClause(), "isdeleted", false);
                if (e != null) result = e.getNode().asBoolean(false);
                // See if the query uses attribute isarchived
                if (result == false) {
                    e = FieldLabelResolver.findElement(query.getWhereClause(), "isarchived", false);
                    if (e != null) result = e.getNode().asBoolean(false);
                }
            } catch (Exception e) {
            }
        }
        // Otherwise base it on the archive mode
        if (result == false) result = isArchiveMode(props);
        return result;
    }

    public static String getSessionId(ApiRequest req) throws ApiException3 {
        return getRequiredInput(req, "sessionid");
    }

    /**
     * Uses the request attribute when it is non-empty. Otherwise it logs in with a fresh ConfigMap
     * and reads the same key from it. requireNonEmpty then receives a message naming the input,
     * for example 'sessionid'.
     */
    private static String getRequiredInput(ApiRequest req, String descriptor)
            throws ApiException3 {
        String result = req.getAttribute(descriptor);
        if (StringUtils.isNullOrEmpty(result)) {
            ConfigMap connInfo = req.createConfigMap();
            SalesforceSessionLogin.login(req, connInfo);
            result = connInfo.getValue(descriptor);
        }

        StringUtils.requireNonEmpty(result,
            StringUtils.format("The '{0}' input attribute must be specified.", descriptor));
        return result;
    }

    /**
     * Copies the request attributes into the new map first, so login starts from them and adds its
     * own values to the same map.
     */
    public static ConfigMap createSessionContext(ApiRequest req) throws ApiException3 {
        ConfigMap result = req.createConfigMap();
        StringUtils.copyInto(req.getAttributes(), result, false);
        SalesforceSessionLogin.login(req, result);
        return result;
    }

    /**
     * The session id may come from a login. The header name is also added to the header list as
     * well as being set.
     */
    public static void addSessionHeader(ApiRequest req, RequestInfo httpReq)
            throws ApiException3 {
        httpReq.setHeader("X-SFDC-Session", SalesforceOperation.getSessionId(req));
        httpReq.getHeaderList().add("X-SFDC-Session");
    }

 }
