package ZenriRel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

// Runs the operation a script names in "operationname": the handler the tree holds for it, else the SOAP, Bulk or REST call the name stands for.
public class SalesforceExecuteOperation extends AbstractTask implements ActionHandler, Listener {
	private static final Hashtable<String, Class> handlers = new Hashtable<String, Class>();
	private static final String BULK_NAMESPACE = "http://www.force.com/2009/06/asyncapi/dataload";

	static {
		handlers.put("salesforcegetuserinfo", UserInfoLoginProcessor.class);
		handlers.put("salesforcegetlimitinfo", ApiLimitInfo.class);
		handlers.put("salesforcegetdeleted", GetDeletedCommand2.class);
		handlers.put("salesforceundelete", UndeleteOperation.class);
		handlers.put("salesforceauth", OAuthSessionHandler.class);
		handlers.put("salesforcerefreshsession", OAuthSessionHandler.class);
		handlers.put("salesforcegetuserauthorizationurl", SandboxQueryRequest.class);
		handlers.put("salesforcegetpolymorphiccolumnsrelations", PolymorphicReferenceMetadata.class);
		handlers.put("salesforcedescribeobject", DescribeSObjectTag.class);
		handlers.put("salesforcecreatejob", BulkJobCreator2.class);
		handlers.put("salesforceclosejob", CloseJobOperation.class);
		handlers.put("salesforcecreatejobv2", BulkJobCreator.class);
		handlers.put("salesforcecreatebatch", BatchCreateWriter.class);
		handlers.put("salesforcequeryparallelresultsv2", BulkQueryExecutor4.class);
	}

	private String[][] renames;

	@Override
	public String getOperationName() {
		return null;
	}

	public static String operationName(ApiRequest request) {
		Object name = request.getObject("operationname");
		return name == null ? "" : name.toString().trim();
	}

	@Override
	public void execute(ApiRequest request) throws ApiException3 {
		this.request = request;
		String name = operationName(request);
		if (Strings.isNullOrEmpty(name)) {
			throw MessageCatalog2.requiredAttributeError(request, "OperationName");
		}
		String key = name.toLowerCase(Locale.ROOT);
		Class handler = handlers.get(key);
		if (handler != null) {
			SalesforceSessionLogin.login(request, request.getProperties());
			newHandler(handler).execute(request);
			return;
		}
		switch (key) {
			case "salesforcegetjob":
				sendBulk(new String[] { param("id", "JobId") }, null, "/jobInfo");
				break;
			case "salesforceabortjob":
				sendBulk(new String[] { param("id", "JobId") }, jobState("Aborted"), "/jobInfo");
				break;
			case "salesforcegetbatch":
				sendBulk(new String[] { param("jobid", "JobId"), "batch", param("batchid", "BatchId") }, null, "/batchInfo");
				break;
			case "salesforcegetjobbatchids":
				sendBulk(new String[] { param("jobid", "JobId"), "batch" }, null, "/batchInfoList/batchInfo");
				break;
			case "salesforcegetbatchresults":
				renames = new String[][] { { "errors.fields", "Errors_Fields" }, { "errors.message", "Errors_Message" }, { "errors.statusCode", "Errors_StatusCode" } };
				sendBulk(new String[] { param("jobid", "JobId"), "batch", param("batchid", "BatchId"), "result" }, null, "/results/result");
				break;
			case "salesforcegetbatchrecords":
				sendBulk(new String[] { param("jobid", "JobId"), "batch", param("batchid", "BatchId"), "request" }, null, "/sObjects/sObject");
				break;
			case "salesforcegetjobinfov2":
				getJobInfoV2();
				break;
			case "salesforceclosejobv2":
				closeJobV2();
				break;
			case "salesforcedeletejobv2":
				try {
					sendRest("DELETE", dataUrl(new String[] { "jobs", "ingest", param("jobid", "JobId") }), null, null);
				} catch (ApiException3 e) {
					sendRest("DELETE", dataUrl(new String[] { "jobs", "query", param("jobid", "JobId") }), null, null);
				}
				writeResult("Deleted", "true");
				break;
			case "salesforceuploadjobdatav2":
				uploadJobData();
				break;
			case "salesforcequeryresultsv2":
				queryResultsV2();
				break;
			case "salesforcejobrecordresultsv2":
				jobRecordResults();
				break;
			case "salesforceglobalsearch":
				globalSearch();
				break;
			case "salesforcegetrecordcount":
				recordCount();
				break;
			case "salesforcegetupdated":
				getUpdated();
				break;
			case "salesforceconvertlead":
				convertLead();
				break;
			case "salesforcemerge":
				merge();
				break;
			case "salesforcecreatecustomfield":
				createCustomField();
				break;
			default:
				if (key.startsWith("salesforceado") && request instanceof ApiRequestContext) {
					ExecutionContext context = ((ApiRequestContext) request).getExecutionContext();
					new ComponentLoader().loadOperation(name, context).execute(request);
					return;
				}
				throw MessageCatalog2.queryError(request, "Unknown operation '" + name + "'.");
		}
	}

	@Override
	public void onRecord(ApiRequest record) throws ApiException3 {
		ConfigMap values = record.getValues();
		if (renames != null) {
			for (String[] rename : renames) {
				String[] found = new String[values.count(rename[0])];
				for (int i = 0; i < found.length; i++) {
					found[i] = values.getValueAt(rename[0], i);
				}
				values.remove(rename[0]);
				for (String value : found) {
					values.add(rename[1], value);
				}
			}
		}
		record.commitRow();
	}

	private ActionHandler newHandler(Class type) throws ApiException3 {
		try {
			return (ActionHandler) ComponentLoader.instantiate(type);
		} catch (Exception e) {
			throw RteExceptions.dataSourceException(e);
		}
	}

	private String param(String name, String alias) throws ApiException3 {
		String value = Strings.firstNonEmpty(request.getParameter(name), request.getParameter(alias));
		if (Strings.isNullOrEmpty(value)) {
			Object attribute = request.getObject(name);
			value = attribute == null ? null : attribute.toString();
		}
		if (Strings.isNullOrEmpty(value)) {
			throw MessageCatalog2.requiredAttributeError(request, alias);
		}
		return value;
	}

	static String jobState(String state) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><jobInfo xmlns=\"" + BULK_NAMESPACE + "\"><state>" + state + "</state></jobInfo>";
	}

	private void sendBulk(String[] path, String body, String recordPath) throws ApiException3 {
		String url = SalesforceSessionLogin.getInstanceUrl(request).getAsyncJobsUrl().addPathSegments(path).build(false);
		DeployRequest parser = new DeployRequest(request);
		parser.setRecordPath(recordPath);
		parser.setListener(this);
		ExecutableStep step = path.length > 3 && isCsvJob(path[0]) ? csvReader(renames != null) : parser;
		BaseEdiHandler http = RequestRunner.prepare(SoapRequestFactory.newXmlRequest(request, url), step);
		if (body != null) {
			http.setRequestBody(body);
		}
		http.send();
	}

	private boolean isCsvJob(String jobId) throws ApiException3 {
		TextCollector text = new TextCollector();
		String url = SalesforceSessionLogin.getInstanceUrl(request).getAsyncJobsUrl().addPathSegments(new String[] { jobId }).build(false);
		RequestRunner.prepare(SoapRequestFactory.newXmlRequest(request, url), text).send();
		List<Map<String, String>> job = QueryBatchOperation.records(text.toString(), "jobInfo");
		return !job.isEmpty() && "CSV".equalsIgnoreCase(job.get(0).get("contentType"));
	}

	private CsvResultReader csvReader(boolean results) {
		CsvResultReader reader = new CsvResultReader(request);
		if (results) {
			reader.setHandler(new CsvRowHandler() {
				public String mapPath(String path) {
					return Strings.toLowerCase(path);
				}

				public void onRow(ConnectionConfig row) {
					ConfigMap values = row.getValues();
					String error = values.get("error");
					values.remove("error");
					if (error != null) {
						int code = error.indexOf(':');
						int fields = error.lastIndexOf(':');
						values.put("Errors_StatusCode", code < 0 ? error : error.substring(0, code));
						values.put("Errors_Message", code < 0 ? error : error.substring(code + 1, fields > code ? fields : error.length()));
						values.put("Errors_Fields", fields > code ? error.substring(fields + 1) : null);
					}
					row.commitRow();
				}
			});
		}
		return reader;
	}

	private String dataUrl(String[] path) throws ApiException3 {
		return SalesforceSessionLogin.getInstanceUrl(request).getDataServicesUrl().addPathSegments(path).build(false);
	}

	private RequestInfo restRequest(String method, String url, String contentType, String accept) throws ApiException3 {
		RequestInfo info = SoapRequestFactory.newBearerRequest(request, createSessionContext(request), url, getSessionId(request),
				contentType == null ? "application/json; charset=UTF-8" : contentType, accept == null ? "application/json" : accept);
		info.setMethod(method);
		return info;
	}

	private String sendRest(String method, String url, byte[] body, String contentType) throws ApiException3 {
		TextCollector text = new TextCollector();
		BaseEdiHandler http = RequestRunner.prepare(restRequest(method, url, contentType, null), text);
		if (body != null) {
			http.setRequestBody(body);
		}
		http.send();
		return text.toString();
	}

	private void writeResult(String name, String value) {
		request.getValues().put(name, value);
		request.commitRow();
	}

	private void getJobInfoV2() throws ApiException3 {
		String jobId = param("jobid", "JobId");
		String type = Strings.defaultIfEmpty(request.getParameter("jobtype"), "UNKNOWN").toUpperCase(Locale.ROOT);
		String text;
		if (type.equals("QUERY")) {
			text = sendRest(null, dataUrl(new String[] { "jobs", "query", jobId }), null, null);
		} else {
			try {
				text = sendRest(null, dataUrl(new String[] { "jobs", "ingest", jobId }), null, null);
			} catch (ApiException3 e) {
				if (type.equals("INGEST")) {
					throw e;
				}
				text = sendRest(null, dataUrl(new String[] { "jobs", "query", jobId }), null, null);
			}
		}
		JsonReader json = parseJson(text);
		ConfigMap row = request.getValues();
		json.moveTo("/json");
		for (int i = 0; i < json.getChildCount(); i++) {
			String field = json.getChildName(i);
			String column = Strings.equalsIgnoreCase(field, "object") ? "ObjectName" : Strings.equalsIgnoreCase(field, "retries") ? "NumberRetries" : field;
			row.put(column, json.getChildValue(i));
		}
		request.commitRow();
	}

	private void closeJobV2() throws ApiException3 {
		String jobId = param("jobid", "JobId");
		String state = param("state", "State");
		if (!Strings.equalsIgnoreCase(state, "UploadComplete") && !Strings.equalsIgnoreCase(state, "Aborted")) {
			throw MessageCatalog2.queryError(request, "State must be UploadComplete or Aborted.");
		}
		String type = Strings.equalsIgnoreCase(request.getParameter("jobtype"), "QUERY") ? "query" : "ingest";
		String body = "{\"state\":\"" + (Strings.equalsIgnoreCase(state, "Aborted") ? "Aborted" : "UploadComplete") + "\"}";
		sendRest("PATCH", dataUrl(new String[] { "jobs", type, jobId }), body.getBytes(StandardCharsets.UTF_8), null);
		writeResult("Closed", "true");
	}

	private void uploadJobData() throws ApiException3 {
		String contentUrl = param("contenturl", "ContentUrl");
		byte[] data;
		String path = request.getParameter("csvfilepath");
		Object content = request.getObject("content");
		try {
			if (!Strings.isNullOrEmpty(path)) {
				data = Files.readAllBytes(new File(path).toPath());
			} else if (content instanceof java.io.InputStream) {
				data = StringUtils.readBytes((java.io.InputStream) content);
			} else {
				throw MessageCatalog2.requiredAttributeError(request, "CSVFilePath");
			}
		} catch (IOException e) {
			throw RteExceptions.dataSourceException(e);
		}
		String url = SalesforceSessionLogin.getInstanceUrl(request).getInstanceUrlBuilder().setPath("/" + contentUrl.replaceFirst("^/+", "")).build(false);
		sendRest("PUT", url, data, "text/csv");
		writeResult("Uploaded", "true");
	}

	private void queryResultsV2() throws ApiException3 {
		String jobId = param("jobid", "JobId");
		UrlBuilder url = SalesforceSessionLogin.getInstanceUrl(request).getDataServicesUrl().addPathSegments(new String[] { "jobs", "query", jobId, "results" });
		if (!Strings.isNullOrEmpty(request.getParameter("locator"))) {
			url.addQuery("locator", request.getParameter("locator"));
		}
		if (!Strings.isNullOrEmpty(request.getParameter("maxrecords"))) {
			url.addQuery("maxRecords", request.getParameter("maxrecords"));
		}
		TextCollector text = new TextCollector();
		final String[] locator = new String[1];
		BaseEdiHandler http = new BaseEdiHandler(null, restRequest(null, url.build(false), null, "text/csv"), text, true) {
			@Override
			public void onHeader(String name, String value) {
				super.onHeader(name, value);
				if (Strings.equalsIgnoreCase(name, "Sforce-Locator")) {
					locator[0] = value;
				}
			}
		};
		http.send();
		ConfigMap row = request.getValues();
		row.put("Locator", Strings.equalsIgnoreCase(locator[0], "null") ? null : locator[0]);
		String localPath = request.getParameter("localpath");
		Object stream = request.getObject("filestream");
		String encoding = Strings.defaultIfEmpty(request.getParameter("encoding"), "UTF-8");
		boolean base64 = Strings.equalsIgnoreCase(encoding, "BASE64");
		encoding = base64 || Strings.equalsIgnoreCase(encoding, "NONE") ? "UTF-8" : encoding;
		try {
			if (stream instanceof OutputStream) {
				((OutputStream) stream).write(text.toString().getBytes(encoding));
			} else if (!Strings.isNullOrEmpty(localPath)) {
				File file = new File(localPath);
				if (file.isDirectory() || localPath.endsWith("/") || localPath.endsWith("\\")) {
					file = new File(file, Strings.defaultIfEmpty(request.getParameter("filename"), jobId + ".csv"));
				}
				try (OutputStream out = new FileOutputStream(file)) {
					out.write(text.toString().getBytes(encoding));
				}
				row.put("FullPath", file.getAbsolutePath());
			} else {
				row.put("FileData", base64 ? java.util.Base64.getEncoder().encodeToString(text.toString().getBytes(StandardCharsets.UTF_8)) : text.toString());
			}
		} catch (IOException e) {
			throw RteExceptions.dataSourceException(e);
		}
		row.put("Success", "true");
		request.commitRow();
	}

	private void jobRecordResults() throws ApiException3 {
		String jobId = param("jobid", "JobId");
		String state = Strings.defaultIfEmpty(request.getParameter("recordstate"), Strings.defaultIfEmpty(request.getParameter("resulttype"), "successfulResults"));
		String lower = state.toLowerCase(Locale.ROOT);
		String kind = lower.startsWith("fail") ? "failedResults" : lower.startsWith("unprocessed") ? "unprocessedRecords" : "successfulResults";
		String delimiter = request.getParameter("columndelimiter");
		if (Strings.isNullOrEmpty(delimiter)) {
			delimiter = parseJson(sendRest(null, dataUrl(new String[] { "jobs", "ingest", jobId }), null, null)).getString("columnDelimiter");
		}
		String text = sendCsv(dataUrl(new String[] { "jobs", "ingest", jobId, kind }));
		char separator = separatorOf(delimiter);
		String[] lines = splitRecords(text);
		String[] header = lines.length == 0 ? new String[0] : splitCsv(lines[0], separator);
		for (int i = 1; i < lines.length; i++) {
			if (lines[i].isEmpty()) {
				continue;
			}
			String[] cells = splitCsv(lines[i], separator);
			ConfigMap row = request.getValues();
			StringBuilder original = new StringBuilder();
			for (int c = 0; c < header.length; c++) {
				String value = c < cells.length ? cells[c] : "";
				if (Strings.equalsIgnoreCase(header[c], "sf__Id")) {
					row.put("ID", value);
				} else if (Strings.equalsIgnoreCase(header[c], "sf__Created")) {
					row.put("Created", value);
				} else if (Strings.equalsIgnoreCase(header[c], "sf__Error")) {
					row.put("Error", value);
				} else {
					original.append(original.length() == 0 ? "" : String.valueOf(separator)).append(quoteCsv(value, separator));
				}
			}
			row.put("RowFromOriginalCSV", original.toString());
			row.put("JobId", jobId);
			row.put("RecordState", state);
			row.put("ColumnDelimiter", delimiter);
			request.commitRow();
		}
	}

	private static String[] splitRecords(String text) {
		java.util.ArrayList<String> records = new java.util.ArrayList<String>();
		StringBuilder record = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch == '"') {
				quoted = !quoted;
			}
			if (ch == '\n' && !quoted) {
				int end = record.length();
				if (end > 0 && record.charAt(end - 1) == '\r') {
					record.setLength(end - 1);
				}
				records.add(record.toString());
				record.setLength(0);
			} else {
				record.append(ch);
			}
		}
		records.add(record.toString());
		return records.toArray(new String[0]);
	}

	static char separatorOf(String delimiter) {
		String name = Strings.defaultIfEmpty(delimiter, "COMMA").toUpperCase(Locale.ROOT);
		return name.equals("CARET") ? '^' : name.equals("PIPE") ? '|' : name.equals("SEMICOLON") ? ';' : name.equals("TAB") ? '\t' : name.equals("BACKQUOTE") ? '`' : ',';
	}

	static String quoteCsv(String value, char separator) {
		return value.indexOf(separator) < 0 && value.indexOf('"') < 0 && value.indexOf('\n') < 0 ? value : "\"" + value.replace("\"", "\"\"") + "\"";
	}

	private String sendCsv(String url) throws ApiException3 {
		TextCollector text = new TextCollector();
		RequestRunner.prepare(restRequest(null, url, null, "text/csv"), text).send();
		return text.toString();
	}

	static String[] splitCsv(String line) {
		return splitCsv(line, ',');
	}

	static String[] splitCsv(String line, char separator) {
		java.util.ArrayList<String> cells = new java.util.ArrayList<String>();
		StringBuilder cell = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char ch = line.charAt(i);
			if (quoted) {
				if (ch == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
					cell.append('"');
					i++;
				} else if (ch == '"') {
					quoted = false;
				} else {
					cell.append(ch);
				}
			} else if (ch == '"') {
				quoted = true;
			} else if (ch == separator) {
				cells.add(cell.toString());
				cell.setLength(0);
			} else {
				cell.append(ch);
			}
		}
		cells.add(cell.toString());
		return cells.toArray(new String[0]);
	}

	private void globalSearch() throws ApiException3 {
		String sosl = request.getParameter("sosl");
		if (Strings.isNullOrEmpty(sosl)) {
			String term = request.getParameter("searchterm");
			if (Strings.isNullOrEmpty(term)) {
				throw MessageCatalog2.requiredAttributeError(request, "SearchTerm");
			}
			sosl = "FIND {" + term.replace("\\", "\\\\").replace("}", "\\}").replace("{", "\\{") + "}";
		}
		UrlBuilder url = SalesforceSessionLogin.getInstanceUrl(request).getDataServicesUrl().addPathSegments(new String[] { "search" }).addQuery("q", sosl);
		writeResult("Results", sendRest(null, url.build(true), null, null));
	}

	private void recordCount() throws ApiException3 {
		UrlBuilder url = SalesforceSessionLogin.getInstanceUrl(request).getDataServicesUrl().addPathSegments(new String[] { "limits", "recordCount" });
		String tables = request.getParameter("tableset");
		if (!Strings.isNullOrEmpty(tables)) {
			url.addQuery("sObjects", tables.replace(" ", ""));
		}
		JsonReader json = parseJson(sendRest(null, url.build(false), null, null));
		if (!json.hasPath("/json/sObjects")) {
			return;
		}
		json.moveTo("/json/sObjects");
		int items = json.getChildCount();
		for (int i = 1; i <= items; i++) {
			ConfigMap row = request.getValues();
			row.put("TableName", json.getString("sObjects/[" + i + "]/name"));
			row.put("RowCount", json.getString("sObjects/[" + i + "]/count"));
			request.commitRow();
		}
	}

	private static JsonReader parseJson(String text) throws ApiException3 {
		JsonReader json = new JsonReader(text);
		try {
			json.parse();
		} catch (ApiException e) {
			throw RteExceptions.dataSourceException(e);
		}
		return json;
	}

	private ClientProvider soapEnvelope() throws ApiException3 {
		BindOptions options = (BindOptions) request.getObject("connection");
		ClientProvider envelope = new ClientProvider(request);
		envelope.addSessionHeader(request).addCallOptions(options.getOption("CallOptionsClient"));
		return envelope;
	}

	private void sendSoap(ClientProvider envelope, SoapCallInvoker.SoapOperation operation, String recordPath) throws ApiException3 {
		DeployRequest parser = new DeployRequest(request);
		parser.setRecordPath(recordPath);
		parser.setListener(this);
		SoapCallInvoker call = new SoapCallInvoker(request, parser);
		call.setRequestTarget(SalesforceSessionLogin.getInstanceUrl(request).getServerUrlBuilder().build(false));
		call.setSoapActionFor(envelope.getNamespace(), operation);
		call.setRequestBody(envelope);
		call.execute();
	}

	private static String soapDate(String value) throws ApiException3 {
		return DateUtil.parse(value).toUtc().format("yyyy-MM-dd'T'HH:mm:ssZ");
	}

	private void getUpdated() throws ApiException3 {
		ClientProvider envelope = soapEnvelope();
		envelope.getBody().addEmptyElement("getUpdated").queueEntry("xmlns", envelope.getNamespace())
				.addTypedElement("sObjectType", param("objecttype", "ObjectType"))
				.addTypedElement("startDate", soapDate(param("startdate", "StartDate")))
				.addTypedElement("endDate", soapDate(param("enddate", "EndDate")))
				.close();
		ResponseFields ids = new ResponseFields(new String[] { "ids" });
		SoapCallInvoker call = new SoapCallInvoker(request, ids);
		call.setRequestTarget(SalesforceSessionLogin.getInstanceUrl(request).getServerUrlBuilder().build(false));
		call.setSoapActionFor(envelope.getNamespace(), SoapCallInvoker.SoapOperation.GET_UPDATED);
		call.setRequestBody(envelope);
		call.execute();
		for (String id : ids.getValues("ids")) {
			writeResult("Id", id);
		}
	}

	private void convertLead() throws ApiException3 {
		ClientProvider envelope = soapEnvelope();
		SoapEnvelopeBuilder.BodyBuilder body = envelope.getBody().addEmptyElement("convertLead").queueEntry("xmlns", envelope.getNamespace());
		body.addEmptyElement("leadConverts");
		String[][] fields = { { "accountid", "accountId" }, { "contactid", "contactId" }, { "convertedstatus", "convertedStatus" },
				{ "donotcreateopportunity", "doNotCreateOpportunity" }, { "leadid", "leadId" }, { "opportunityname", "opportunityName" },
				{ "overwriteleadsource", "overwriteLeadSource" }, { "ownerid", "ownerId" }, { "sendnotificationemail", "sendNotificationEmail" } };
		param("leadid", "LeadId");
		param("convertedstatus", "ConvertedStatus");
		for (String[] field : fields) {
			String value = request.getParameter(field[0]);
			if (!Strings.isNullOrEmpty(value)) {
				body.addTypedElement(field[1], value);
			}
		}
		body.close().close();
		renames = new String[][] { { "errors.message", "Errors" } };
		sendSoap(envelope, SoapCallInvoker.SoapOperation.CONVERT_LEAD, "/Envelope/Body/convertLeadResponse/result");
	}

	private void merge() throws ApiException3 {
		ClientProvider envelope = soapEnvelope();
		envelope.addXsiNamespace();
		SoapEnvelopeBuilder.BodyBuilder body = envelope.getBody().addEmptyElement("merge").queueEntry("xmlns", envelope.getNamespace());
		body.addEmptyElement("request");
		body.addEmptyElement("masterRecord").queueEntry("xsi:type", param("objecttype", "ObjectType"))
				.addTypedElement("Id", param("masterrecordid", "MasterRecordId")).close();
		for (String id : Strings.split(param("recordtomergeids", "RecordToMergeIds"), ",")) {
			if (!Strings.isNullOrEmpty(id.trim())) {
				body.addTypedElement("recordToMergeIds", id.trim());
			}
		}
		body.close().close();
		renames = new String[][] { { "errors.statusCode", "Errors_statusCode" }, { "errors.message", "Errors_message" } };
		sendSoap(envelope, SoapCallInvoker.SoapOperation.MERGE, "/Envelope/Body/mergeResponse/result");
	}

	private void createCustomField() throws ApiException3 {
		String objectName = param("objectname", "ObjectName");
		String fieldName = param("fieldname", "FieldName");
		if (!fieldName.toLowerCase(Locale.ROOT).endsWith("__c")) {
			fieldName = fieldName + "__c";
		}
		ClientProvider envelope = ClientProvider.newMessage();
		envelope.getHeader().addEmptyElement("SessionHeader").queueEntry("xmlns", envelope.getNamespace())
				.addElement("sessionId", getSessionId(request)).close();
		envelope.addXsiNamespace();
		SoapEnvelopeBuilder.BodyBuilder body = envelope.getBody().addEmptyElement("createMetadata").queueEntry("xmlns", envelope.getNamespace());
		body.addEmptyElement("metadata").queueEntry("xsi:type", "CustomField");
		body.addTypedElement("fullName", objectName + "." + fieldName);
		String[][] fields = { { "label", "label" }, { "type", "type" }, { "description", "description" }, { "required", "required" },
				{ "unique", "unique" }, { "externalid", "externalId" }, { "defaultvalue", "defaultValue" }, { "length", "length" },
				{ "precision", "precision" }, { "scale", "scale" }, { "visiblelines", "visibleLines" }, { "masktype", "maskType" },
				{ "maskchar", "maskChar" } };
		param("label", "Label");
		param("type", "Type");
		for (String[] field : fields) {
			String value = request.getParameter(field[0]);
			if (!Strings.isNullOrEmpty(value)) {
				body.addTypedElement(field[1], value);
			}
		}
		String values = request.getParameter("valueset");
		if (!Strings.isNullOrEmpty(values)) {
			body.addEmptyElement("valueSet").addEmptyElement("valueSetDefinition");
			for (String value : Strings.split(values, ",")) {
				body.addEmptyElement("value").addTypedElement("fullName", value.trim()).addTypedElement("label", value.trim()).close();
			}
			body.close().close();
		}
		body.close().close();
		DeployRequest parser = new DeployRequest(request);
		parser.setRecordPath("/Envelope/Body/createMetadataResponse/result");
		parser.setListener(this);
		renames = new String[][] { { "fullName", "FullName" }, { "success", "Success" } };
		SoapCallInvoker call = new SoapCallInvoker(request, parser);
		call.setRequestTarget(SalesforceSessionLogin.getInstanceUrl(request).getApiUrlBuilder().build(false));
		call.setHeader("SOAPAction", "createMetadata");
		call.setRequestBody(envelope);
		call.execute();
	}

	static class TextCollector implements ExecutableStep {
		private final StringBuilder text = new StringBuilder();

		@Override
		public void reset() {
			text.setLength(0);
		}

		@Override
		public void characters(char[] chars, int start, int length) {
			text.append(chars, start, length);
		}

		@Override
		public void finish() {
		}

		@Override
		public String toString() {
			return text.toString();
		}
	}
}
