/*
 * Base for OData response writers that negotiates the protocol version, sets the response headers
 * and renders property values and error bodies as text. Text is collected in the shared buffer and
 * written out by flushBuffer, which then clears it. initialize must run first, because it calls
 * negotiateVersion. That method fixes odataVersion and odataVersionString, which then decide
 * namespaces, the import element name, date shapes and error layouts. Subclasses switch to JSON
 * output by overriding isJsonFormat.
 */
package ZenriRel;

import java.io.OutputStream;

abstract class ODataWriterBase implements RowWriter
{
    protected static String EDM_STRING = "Edm.String";
    protected static String EDM_DATE_TIME = "Edm.DateTime";
    protected static String EDM_INT32 = "Edm.Int32";
    protected static String EDM_BOOLEAN = "Edm.Boolean";
    protected static String EDM_DOUBLE = "Edm.Double";
    protected static String EDM_DECIMAL = "Edm.Decimal";
    protected static String EDM_BINARY = "Edm.Binary";
    protected static String EDM_GUID = "Edm.Guid";


    protected static String STRING_TYPE = "String";
    protected static String DATE_TIME_OFFSET_TYPE = "DateTimeOffset";
    protected static String DATE_TYPE = "Date";
    protected static String INT32_TYPE = "Int32";
    protected static String BOOLEAN_TYPE = "Boolean";
    protected static String DOUBLE_TYPE = "Double";
    protected static String DECIMAL_TYPE = "Decimal";
    protected static String BINARY_TYPE = "Binary";
    protected static String GUID_TYPE = "Guid";

    /**
     * Indentation units of two spaces each, so INDENT3, for example, is six spaces.
     */
    protected static String INDENT = "  ";
    protected static String INDENT2 = INDENT + INDENT;
    protected static String INDENT3 = INDENT2 + INDENT;
    protected static String INDENT4 = INDENT3 + INDENT;
    protected static String INDENT5 = INDENT4 + INDENT;

    public OutputStream outputStream = null;
    /**
     * Starts at 4.0, and negotiateVersion may raise or lower it from the default-version setting
     * and the request headers.
     */
    protected double odataVersion = 4.0;
    /**
     * Empty until negotiateVersion maps odataVersion to one of 1.0, 2.0, 3.0 or 4.0.
     */
    protected String odataVersionString = "";
    protected StringBuffer buffer = new StringBuffer();

    protected boolean flag  = false;
    /**
     * When true, writeError falls back to status 500 instead of 400.
     */
    protected boolean useServerErrorStatus = false;

    /**
     * Both this and feedTitle are overwritten in initialize from odata:container and odata:title.
     */
    protected String containerName = "SampleDB";
    protected String feedTitle="";


    /**
     * Operation being written, taken from the top evaluation frame or from the _opname value; it
     * stays null if neither yields one.
     */
    protected Operation currentEntityType = null;

    /**
     * Default pattern for version 3 and later dates. A non-empty odata:datetimeformat setting
     * replaces it in initialize, and the value in use is sent in the X-DateTime-Format header.
     */
    private String dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss.ffffzzz";

    /**
     * negotiateVersion is called first because the version header below depends on the
     * odataVersionString it sets.
     */
    @Override
    public void initialize(ExecutionContext args) throws ApiException3
    {
        // negotiate version
        negotiateVersion(args);
        // set the current context from the given arguments
        RsbItem ctx = args.getCurrentItem();

        // set the date time format
        if (!Strings.isEmpty(ctx.tryGetValue("odata:datetimeformat", true))) {
            dateTimeFormat = ctx.tryGetValue("odata:datetimeformat", true);
        }

        // Headers are set only when an _httpheaders item exists, but title, container and entity
        // type are read either way.
        if (args.findItem("_httpheaders") != null) {
            // X-Powered-By is added only when option 7 is on. A free license takes priority over
            // the app name, and the app name SampleGateway is written with a space.
            if (args.hasOption(7)) {
                if (Strings.isTrue(ctx.tryGetValue("odata:isfreelicense", true), true))
                    args.findItem("_httpheaders").putValue("X-Powered-By", "Sample Gateway - Free License");
                else {
                    String productName = ctx.tryGetValue("odata:appname", true);
                    if (Strings.sameText("SampleGateway", productName))
                        args.findItem("_httpheaders").putValue("X-Powered-By",  "Sample Gateway");
                    else
                        args.findItem("_httpheaders").putValue("X-Powered-By", productName);
                }
                
            }

            args.findItem("_httpheaders").putValue("Content-Type", getContentType(args));

            args.findItem("_httpheaders").putValue("X-DateTime-Format", dateTimeFormat);

            // A result of 4.0 is sent as OData-Version; any earlier version is sent as
            // DataServiceVersion. Both carry a trailing semicolon, so 3.0, for example, is sent as
            // 3.0;.
            if (!Strings.isEmpty(odataVersionString) && !odataVersionString.equals("4.0"))
                args.findItem("_httpheaders").putValue("DataServiceVersion", odataVersionString + ";");
            else
                args.findItem("_httpheaders").putValue("OData-Version", odataVersionString + ";");
        }

        feedTitle = ctx.getValue("odata:title");
        containerName = ctx.getValue("odata:container");

        // The top evaluation frame takes precedence, and _opname is consulted only when the stack
        // is empty. A null top frame leaves currentEntityType unchanged.
        if (args.state.evalStack.size() > 0) {
            EvalFrame frame = (EvalFrame) args.state.evalStack.peek();
            if (frame != null)
                currentEntityType = frame.getOperation();
        }
        else {
            String operationType = ctx.tryGetValue("_opname", false);
            if (operationType != null)
                currentEntityType = (Operation) args.state.operations.get(operationType);
        }
    }

    /**
     * Sets an error status only if the catalog's status is below 400, then always writes the body.
     * The new status is the current item's error:statusCode, with 400 as the fallback, or 500 when
     * useServerErrorStatus is set. For example, a catalog status of 200 with no error:statusCode
     * becomes 400.
     */
    public void writeError(ExecutionContext args, ApiException3 error) throws ApiException3
    {
        ExpressionContext context = ContextHolder.current();
        // Without a current expression context the status is left as it is, and any failure while
        // reading or setting it is ignored so the body is still written.
        if (context != null) {
            try {
                int statusCode = context.getCatalog().getStatusCode();
                if (statusCode < 400) {
                    //Default to BadRequest when an error is encountered and the status code hasn't been set
                    int errStatusCode = useServerErrorStatus ? 500 : 400;
                    statusCode = Strings.toInt(args.getCurrentItem().getValue("error:statusCode"), errStatusCode);
                    context.getCatalog().setStatusCode(statusCode);
                }
            } catch (Exception e) {
                //ignore
            }
        }
        writeErrorBody(args, error);
    }

    /**
     * Subclasses return true to switch both the content type and the error body to JSON.
     */
    protected boolean isJsonFormat()
    {
        return false;
    }

    protected String getContentType(ExecutionContext args) throws ApiException3
    {
        return isJsonFormat() ? "application/json;charset=utf-8" : "application/atom+xml;charset=utf-8";
    }

    /**
     * Version 3.0 and below use the Microsoft data services namespaces, and later versions use the
     * OASIS ones. The same cut applies to the two methods below and to getImportElementName.
     */
    protected String getMetadataNamespace()
    {
        return odataVersion <= 3.0
              ? "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata"   //v3
                : "http://docs.oasis-open.org/odata/ns/metadata";             //v4
    }

    protected String getDataNamespace()
    {
        return odataVersion <= 3.0
              ? "http://schemas.microsoft.com/ado/2007/08/dataservices"
                : "http://docs.oasis-open.org/odata/ns/data";
    }

    protected String getSchemeNamespace()
    {
        return odataVersion <= 3.0
              ? "http://schemas.microsoft.com/ado/2007/08/dataservices/scheme"
                : "http://docs.oasis-open.org/odata/ns/scheme";
    }

    protected String getImportElementName()
    {
        return odataVersion <= 3.0 ? "FunctionImport" : "ActionImport";
    }

    protected String getDateTimeFormat()
    {
        return dateTimeFormat;
    }


    /**
     * Writes the whole buffer to outputStream, or to args.output when outputStream is null, and
     * flushes even when there are no bytes. The buffer is cleared even if neither stream exists. A
     * failure becomes an rsb:ds_response error and the buffer keeps its text.
     */
    protected void flushBuffer(ExecutionContext args)throws ApiException3
    {
        try {
            OutputStream os = outputStream;
            byte[] bytes = ByteConverter.toBytes(buffer.toString());
            if( os == null && args.output != null){
                os = args.output;
            }
            if (os != null) {
                if (bytes != null && bytes.length > 0) {
                    os.write(bytes);
                }
                os.flush();
            }
            buffer.setLength(0);
        } catch (Exception e) {
            throw new ApiException3("rsb:ds_response", "Unable to write an ATOM feed to the response stream." +
                "The write failed because of the following error." + ErrorCodeException.messageOf(e));
        }
    }


    /**
     * Builds the error document in buffer and flushes it. Every exception inside, including a
     * failed flush, is caught, so writing an error body never throws.
     */
    protected void writeErrorBody(ExecutionContext args, ApiException3 error)throws ApiException3
    {
        try {
            if (isJsonFormat()) {
                String odError = StringUtils.escape(error.getCode());
                String message = StringUtils.escape(error.getMessage());
                buffer.append("{\r\n");
                // Only a version of exactly 3.0 uses the odata.error key. Versions such as 2.0 or
                // 3.5 get the error key, as 4.0 does.
                if (odataVersion == 3.0)
                    buffer.append("\"odata.error\": {\r\n");
                else
                    buffer.append("\"error\": {\r\n");

                writePropertyAsString("code", odError);
                appendDefaultSeparator();

                // From 4.0 on, message is a plain string. Earlier versions nest it as an object
                // holding lang en-US and value.
                if (odataVersion >= 4.0)
                    writePropertyAsString("message", message);
                else {
                    buffer.append("\"message\": {\r\n");
                    writePropertyAsString("lang", "en-US");
                    appendDefaultSeparator();
                    writePropertyAsString("value", message);
                    buffer.append("\r\n}");
                }
                // These close the inner error object and then the outer document.
                buffer.append("\r\n}");
                buffer.append("\r\n}");
            } else {
                // Unless runtime option 0 is enabled, the content type set in initialize is
                // replaced with application/xml for the error document.
                if (!RuntimeOptions.isEnabled(0)) {
                    args.findItem("_httpheaders").putValue("Content-Type", "application/xml");
                }
                buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
                buffer.append("<error xmlns=\"" + getMetadataNamespace() + "\">\r\n");
                buffer.append("<code>").append(LoaderUtil.escapeXml(error.getCode())).append(
                    "</code>\r\n");
                buffer.append("<message");
                if (odataVersion <= 3.0)
                    buffer.append(" xml:lang=\"en-US\"");

                buffer.append(">").append(LoaderUtil.escapeXml(error.getMessage())).
                    append("</message>\r\n");
                buffer.append("</error>");
            }

            flushBuffer(args);
        } catch (Exception ex) {}
    }

    /**
     * Separator written between JSON members; appendDefaultSeparator applies it to the shared
     * buffer.
     */
    protected void appendSeparator(StringBuffer sb)
    {
        sb.append(", ");
    }

    protected void appendDefaultSeparator()
    {
        appendSeparator(buffer);
    }

    protected void writePropertyAsString(String name,
                                         String value) throws ApiException3
    {
        writeProperty(name, "string", value);
    }

    protected void writeProperty(String name,
                            String type,
                            String value) throws ApiException3
    {
        writeTypedProperty(name, type, value, buffer);
    }

    /**
     * Appends one JSON member, the name followed by the value, to buf. A null name writes nothing.
     * Integer types are written bare. Booleans are written as true or false, using false for
     * values Strings.toBoolean cannot read. Decimals and doubles are escaped but not quoted, and
     * binaries are quoted without escaping.
     */
    protected void writeTypedProperty(String name,
                                      String type,
                                      String value, StringBuffer buf) throws
        ApiException3
    {
        // A blank type counts as string, and matching ignores case, so Int32 and int32 behave the
        // same.
        type = LoaderUtil.isBlank(type) ? "string" : type;
        type = Strings.toLower(type);
        if (name != null) {
            buf.append("\"").append(name).append("\": ");
            // An empty value for a non-string type is written as null, while an empty string value
            // stays as a quoted empty string.
            if("".equals(value) && !type.equals("string")) value = null;
            if (value == null)
                buf.append("null");
            else if (type.equals("datetime") || type.equals("date")) {
                // Quoted, in the shape that formatDateValue picks for the negotiated version and
                // the current date format.
                buf.append("\"").append(formatDateValue(value, type, odataVersion, getDateTimeFormat())).append("\"");
            }
            else if (type.equals("int") || type.equals("int16") ||
                     type.equals("int32") || type.equals("int64") ||
                     type.equals("integer") || type.equals("long"))
                buf.append(value);
            else if (type.equals("bool") || type.equals("boolean"))
                buf.append(Strings.toBoolean(value, false) ? "true" : "false");
            else if (type.equals("decimal") || type.equals("double"))
                buf.append(StringUtils.escape(value));
            else if (type.equals("binary") || type.equals("base64binary") || type.equals("hexbinary"))
				buf.append("\"").append(value).append("\"");
            else {
                // Any other type, including string and unknown names, is quoted and escaped.
                buf.append("\"");
                buf.append(StringUtils.escape(value));
                buf.append("\"");
            }
        }
    }


    /**
     * The odata:defaultversion setting is parsed first, with 4.0 as its fallback. A header value,
     * parsed with the current version as fallback, can then override it. The result is cut down to
     * a version string, so 3.5 gives 3.0 and 0.5 gives 1.0, while odataVersion keeps the parsed
     * number.
     */
    public void negotiateVersion(ExecutionContext args)throws ApiException3
    {
        RsbItem headers = args.findItem("_httpheaders");

        //The defaultVersion setting is checked first
        if (!Strings.isEmpty(args.getCurrentItem().tryGetValue("odata:defaultversion", true)))
            odataVersion = parseVersion(args.getCurrentItem().tryGetValue("odata:defaultversion", true), 4.0);

        // Only the first non-empty header in this order is read. A later header is ignored even
        // when the first one fails to parse.
        if (headers != null) {
            if (!Strings.isEmpty(headers.getValue("OData-MaxVersion")))
                odataVersion = parseVersion(headers.getValue("OData-MaxVersion"), odataVersion);
            else if (!Strings.isEmpty(headers.getValue("MaxDataServiceVersion")))
                odataVersion = parseVersion(headers.getValue("MaxDataServiceVersion"), odataVersion);
            else if (!Strings.isEmpty(headers.getValue("OData-Version")))
                odataVersion = parseVersion(headers.getValue("OData-Version"), odataVersion);
            else if (!Strings.isEmpty(headers.getValue("DataServiceVersion")))
                odataVersion = parseVersion(headers.getValue("DataServiceVersion"), odataVersion);
        }

        if (odataVersion >= 4)
            odataVersionString = "4.0";
        else if (odataVersion >= 3)
            odataVersionString = "3.0";
        else if (odataVersion >= 2)
            odataVersionString = "2.0";
        else
            odataVersionString = "1.0";
    }
    
    /**
     * Check for the wildcard select
     * @return {@code true} if a select with wildcard is present
     */
    public static boolean hasWildcardSelect(Operation select)
    {
        // A null operation counts as having no wildcard.
        if (select == null)
            return false;
        
        // Each item is cast to SelectItem and compared by exact name, so only an item named *
        // matches.
        for (int i = 0; i < select.items.size(); i++) {
            if (((SelectItem) select.items.get(i)).name.equals("*"))
                return true;
        }
        
        return false;
    }
    
    /**
     * Use the given version to determine the format of a date value
     * @param value the current value
     * @param edmType the defined data type
     * @param odataVersion the current selected odata version
     * @param defaultFormat the format used for versions 3 and later
     * @return The value using the most supported format
     */
    public static String formatDateValue(String value, String edmType, double odataVersion, String defaultFormat)
    {
        // Version 2 and below use the escaped /Date(ms)/ form. It is built by subtracting the
        // epoch's tick count and dividing the 100-nanosecond ticks by 10000 to get milliseconds. A
        // value at the Unix epoch, or a value that cannot be parsed, gives /Date(0)/.
        if (odataVersion <= 2) {
            long dateTimeTicks = 0L;
            try {
                // .NET ticks to milliseconds since the Unix epoch
                dateTimeTicks = (DateUtil.parse(value).getTicks() - 621355968000000000L) / 10000L;
            } catch (Exception e) {/*eat error and use default value*/}
            return "\\/Date(" + dateTimeTicks + ")\\/";
        } else if (odataVersion >= 3) {
            // From version 3 on, the caller's format is used, but version 4 and later write Edm
            // date values as yyyy-MM-dd. A parse failure falls through to return the value
            // unchanged.
            try {
                String format = defaultFormat;
                if (odataVersion >= 4 && edmType.equals("date")) {
                    format = "yyyy-MM-dd";
                }
                return DateUtil.parse(value).format(format);
            } catch (Exception e) {}
        }
        // Also reached for versions between 2 and 3. For example, 2.5 matches neither branch and
        // returns the input as it is.
        return value;
    }
    
    /**
     * Maps 1.0;NetFx, 2.0;NetFx and 3.0;NetFx all to 3.0, and 4.0;, 3.0; and 2.0; to their
     * numbers. Any other text is read as an invariant-culture double, falling back to
     * defaultVersion, so 4.01, for example, gives 4.01.
     */
    private double parseVersion(String versionStr, double defaultVersion) throws ApiException3
    {
        if ("1.0;NetFx".equals(versionStr) || 
            "2.0;NetFx".equals(versionStr) || 
            "3.0;NetFx".equals(versionStr))
            return 3.0;
        else if ("4.0;".equals(versionStr))
            return 4.0;
        else if ("3.0;".equals(versionStr))
            return 3.0;
        else if ("2.0;".equals(versionStr))
            return 2.0;
        else
            return Strings.toDouble(versionStr, defaultVersion, Strings.INVARIANT);
    }
}
