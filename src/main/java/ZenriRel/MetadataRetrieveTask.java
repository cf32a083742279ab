/*
 * Retrieves metadata as a zip by polling a SOAP service. The first pass, with no id in the
 * request, sends a retrieve request. Responses reach process and are collected in pendingResults.
 * While a returned item is not done, its id is copied into the request and the loop waits,
 * doubling the delay each time, then sends a status check. A succeeded item saves its base64 zip
 * to disk and sets output. Any other final status throws. The manifest reader reuses this object
 * as the XML parser listener, building type strings across the onAttribute, onText and
 * onDeclaration callbacks.
 */
package ZenriRel;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

public class MetadataRetrieveTask 
	implements ActionHandler, ParserListener, ExecuteOptions
{
	/**
	 * Filled by process while runTask runs and cleared after each pass, so every pass only
	 * examines its own responses.
	 */
	private final Vector pendingResults = new Vector();
	private StringBuilder typeBuffer;
	/**
	 * Type strings such as "members=*;name=CustomObject", collected from parser callbacks for the
	 * current manifest.
	 */
	private ArrayList<String> manifestTypes;
	
	

	@Override
	public void execute(ApiRequest context) throws ApiException3 {
		
		ConfigMap request = context.getRequest();
		BindOptions options = (BindOptions)context.getAttribute("connection");
		
		StringUtils.copyInputs(context.getInputs(), request, false);

		
		// The session must be logged in before the first SOAP call in the loop.
		SalesforceSessionLogin.login(context, request);
		
		// Poll the retrieve request until it completes
		int waitTime = 1000;
		
		do
		{
			ClientProvider envelopeBuilder;
			SoapCallInvoker.SoapOperation operation;
			
			// With no id yet, a fresh retrieve is sent; once a pending id has been stored, only
			// its status is checked.
			if (StringUtils.isNullOrEmpty(request.get("id")))
			{
				// SpecificFiles is accepted only when PackageNames is empty and SinglePackage
				// parses as true; otherwise a parameter error is thrown.
				if (!StringUtils.isNullOrEmpty(request.get("specificFiles")) && 
					(!StringUtils.isNullOrEmpty(request.get("packageNames")) || !StringUtils.parseBoolean(request.get("SinglePackage"),false)))
					throw ExceptionFactory.parameterError(
							context,
							"When setting 'SpecificFiles' parameter, 'PackageNames' must be set to" +
							" null and 'SinglePackage' must be set to true.");
				
				envelopeBuilder = buildRetrieveRequest(options, request);
				operation = SoapCallInvoker.SoapOperation.RETRIEVE;
			}
			else
			{
				envelopeBuilder = buildStatusRequest(request.get("id"));
				operation = SoapCallInvoker.SoapOperation.CHECK_RETRIEVE_STATUS;
			}
			
			DeployStatusTask task = 
				new DeployStatusTask(envelopeBuilder, MetadataRunner.RunnerListener.ENVELOPE);
			
			// Passing this as the handler routes each response to process, which queues it in
			// pendingResults.
			context.runTask(task, request, this);
			
			
			// Check if more ID needs to be processed
			for (int i = 0; i < pendingResults.size(); i++) {
				
				ConfigMap item = (ConfigMap)pendingResults.elementAt(i);
				if (StringUtils.isNullOrEmpty(item.getValue("id")))
					continue;
				
				// Only items that are done and have a status end the loop, by returning or
				// throwing.
				if (StringUtils.parseBoolean(item.getValue("done"), false) && !StringUtils.isNullOrEmpty(item.getValue("status"))) {
					// Process complete results
					String status = item.getValue("status");
					if (StringUtils.equalsIgnoreCase(status, "succeeded")) {
						
						String localPath = "retrieveResults.zip";
						// The zip file name is kept and placed under DownloadLocation when that
						// property is set.
						if (!StringUtils.isNullOrEmpty(context.getProperty("DownloadLocation")))
							localPath = context.getProperty("DownloadLocation") + "/" + localPath;
						// The response carries the archive as base64, so it is decoded to bytes
						// before saving.
						PathUtils.saveFile(
								context, StringUtils.decodeBase64(item.getValue("zipFile")), localPath, 
								2);
						File fullPath = new File(localPath);
						context.getOutput().setEnabled(false);
						context.setOutput("Success", "true");
						context.setOutput("FullPath", fullPath.getAbsolutePath());

						context.pushOutput();
						return;
					} else {
						
						throw ExceptionFactory.operationFailed(
								StringUtils.ifEmpty(
										item.getValue("errorMessage"), 
										StringUtils.format(
												"Metadata retrieval failed with status: {0}",
												status)));
					}
				}
				else
				{
					try
					{
						// Back-off waits 1000, 2000, then 4000 ms, and so on, and is skipped when
						// the HttpTestFile option is set.
						if (StringUtils.isNullOrEmpty(options.get("HttpTestFile")))
						{
							Thread.sleep(waitTime);
							waitTime *= 2;
						}		
					}
					catch (Exception e)
					{
						LogUtil.logException(e);
					}					
					// Reset ID for next request
					request.set("id", item.getValue("id"));
				}
			}
			// Once cleared, the loop repeats only if a stored id remains in the request.
			pendingResults.clear();
		}
		while (!StringUtils.isNullOrEmpty(request.get("id")));
	}
	
	
	private ClientProvider buildRetrieveRequest(
			BindOptions options,
			ConfigMap request) 
	throws ApiException3
	{
		ClientProvider envBuilder = ClientProvider.newMessage();
		SoapEnvelopeBuilder.BodyBuilder body = envBuilder.getBody();
		
		// Build retrieve request
		String version = options.get("ApiVersion");
		String[] manifestTypes = 
			readManifestTypes(
					request.get("ManifestLocation"));
		
		body.addEmptyElement("retrieve").queueEntry("xmlns", envBuilder.getNamespace())
		.addEmptyElement("retrieveRequest").addTypedElement("apiVersion", version)
		.addElementWithFlags("packageNames", request.get("packageNames"), 6)
		.addTypedElement("singlePackage",
				Boolean.valueOf(
						StringUtils.toBoolean(
								request.get("SinglePackage"),
								false))).addEmptyElement("unpackaged");
		// Each type string becomes one types element, e.g. "members=*;name=CustomObject" yields
		// child elements members with value * and name with value CustomObject; each part must
		// contain '=' or kvp[1] is out of bounds.
		for (String typeStr : manifestTypes)
		{
			body.addEmptyElement("types");
			for (String typePart: StringUtils.split(typeStr,';'))
			{
				String [] kvp = StringUtils.split(typePart, '=');
				body.addTypedElement(kvp[0], kvp[1]);
			}
			body.close();
		}
				// The three closes match the retrieve, retrieveRequest and unpackaged elements
				// opened above.
				body.addTypedElement("version", version)
		.close().close().close();
		
		
		return envBuilder;
	}
	
	private ClientProvider buildStatusRequest(String id) throws ApiException3
	{
		// This is the second request; get the results
		ClientProvider envBuilder = ClientProvider.newMessage();
		SoapEnvelopeBuilder.BodyBuilder body = envBuilder.getBody();
		// Build request to check results
		body.addEmptyElement("checkRetrieveStatus").queueEntry("xmlns", envBuilder.getNamespace())
		.addTypedElement("asyncProcessId",id)
		.addTypedElement("includeZip", "true").close();
		return envBuilder;
	}

	@Override
	public void process(ConfigMap response) throws ApiException3
	{
		ConfigMap item = response;
		// Responses are only queued here; execute interprets them after runTask returns.
		pendingResults.add(item);
	}
	
	// Read the retrieve manifest if file path specifies otherwise fetch all custom objects
	private String[] readManifestTypes(String path) throws ApiException3
	{
		// Without a manifest path, the request asks for all CustomObject members.
		if (StringUtils.isNullOrEmpty(path))
			return new String[] {"members=*;name=CustomObject"};
		
		// Read XML file
		File xmlFile = new File(path);
		if (!StringUtils.exists(xmlFile) ||
			!xmlFile.isFile())
			throw ExceptionFactory.invalidArgument("Should provide a valid retrieve manifest " +
					"for unpackaged content. Looking for " + xmlFile.getAbsolutePath());
		
		// The list is reset for each call so types from an earlier manifest do not carry over.
		manifestTypes = new ArrayList<String>();
		ParserWrapper parser = new ParserWrapper();
		parser.setListener(this);
		parser.setNamespaceAware(false);
		parser.setIgnoreWhitespace(true);
		parser.setPrefix(path);
		
		return StringUtils.toArray(manifestTypes);
	}
	
	
	@Override
	public String getOperationName() {
		return null;
	}
	
	
	//
	// XML Parser
	//
	
	
	@Override
	public void onOpen(String data) {
	}
	@Override
	public void onClose(String data) {
	}
	@Override
	public void onError(int msgLevel, String message) {
	}
	@Override
	public void onEntity(String name, String[] data) {
	}
	@Override
	public void onComment(String data) {
	}
	@Override
	public void onProcessing(String data) {
	}
	@Override
	public void onCdata(String data) {
	}
	@Override
	public void onParam(String name, String value) {
	}
	@Override
	public void onPair(String name, String value) {
	}
	
	/**
	 * An element named types starts a new buffer, and members or name append "key=" with a ';'
	 * separator, so the following onText call supplies the value.
	 */
	@Override
	public void onAttribute(String ns, String name, String xlmns, boolean isEmpty) {
		// Build types if needed
		if (StringUtils.equalsIgnoreCase(name, "types"))
			typeBuffer = new StringBuilder();
		if (StringUtils.equalsIgnoreCase(name, "members")) {
			if (typeBuffer.length() > 0) typeBuffer.append(";");
			typeBuffer.append("members=");
		}
		if (StringUtils.equalsIgnoreCase(name, "name")) {
			if (typeBuffer.length() > 0) typeBuffer.append(";");
			typeBuffer.append("name=");
		}
	}
	@Override
	public void onText(String data) {
		this.typeBuffer.append(data);
	}
	/**
	 * A types event stores the finished buffer, e.g. "members=Account;name=CustomObject".
	 */
	@Override
	public void onDeclaration(String ns, String name, String xmlns, boolean isEmpty) {
		if (StringUtils.equalsIgnoreCase(name, "types"))
			manifestTypes.add(typeBuffer.toString());
	}
	
}
