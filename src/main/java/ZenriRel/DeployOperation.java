package ZenriRel;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

// Deploys a metadata zip through the Metadata API deploy call and polls checkDeployStatus until the deployment is done.
public class DeployOperation implements ActionHandler, ExecuteOptions {
	private static final String[] OPTIONS = { "AllowMissingFiles", "AutoUpdatePackage", "IgnoreWarnings", "RollbackOnError", "RunAllTests", "SinglePackage" };
	private static final String[] OUTPUTS = { "IgnoreWarnings", "NumberComponentErrors", "NumberComponentsDeployed", "NumberComponentsTotal", "NumberTestErrors",
			"NumberTestsCompleted", "NumberTestsTotal" };
	private ConfigMap status;

	@Override
	public void execute(ApiRequest context) throws ApiException3 {
		ConfigMap request = context.getRequest();
		BindOptions options = (BindOptions) context.getAttribute("connection");
		StringUtils.copyInputs(context.getInputs(), request, false);
		SalesforceSessionLogin.login(context, request);

		String fullPath = request.get("FullPath");
		if (StringUtils.isNullOrEmpty(fullPath)) {
			throw MessageCatalog2.requiredAttributeError(context, "FullPath");
		}
		File zip = new File(fullPath);
		if (!zip.isFile()) {
			throw ExceptionFactory.invalidArgument("The deployment zip file " + zip.getAbsolutePath() + " does not exist.");
		}
		byte[] content;
		try {
			content = Files.readAllBytes(zip.toPath());
		} catch (Exception e) {
			throw RteExceptions.dataSourceException(e);
		}

		run(context, request, buildDeployRequest(request, Base64.getEncoder().encodeToString(content)));
		int waitTime = 1000;
		while (status != null && !StringUtils.parseBoolean(status.get("done"), false) && !StringUtils.isNullOrEmpty(status.get("id"))) {
			if (StringUtils.isNullOrEmpty(options.get("HttpTestFile"))) {
				try {
					Thread.sleep(waitTime);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw RteExceptions.dataSourceException(e);
				}
				waitTime = Math.min(waitTime * 2, 30000);
			}
			run(context, request, buildStatusRequest(status.get("id")));
		}
		if (status == null) {
			throw ExceptionFactory.operationFailed("The deploy call returned no result.");
		}

		context.setOutput("JobId", status.get("id"));
		context.setOutput("Success", StringUtils.defaultIfNull(status.get("success"), "false"));
		context.setOutput("Status", status.get("status"));
		for (String name : OUTPUTS) {
			context.setOutput(name, status.get(name));
		}
		context.pushOutput();
	}

	private void run(ApiRequest context, ConfigMap request, ClientProvider envelope) throws ApiException3 {
		status = null;
		context.runTask(new DeployStatusTask(envelope, MetadataRunner.RunnerListener.ENVELOPE), request, this);
	}

	static ClientProvider buildDeployRequest(PropertyMap request, String zipFile) throws ApiException3 {
		ClientProvider envelope = ClientProvider.newMessage();
		SoapEnvelopeBuilder.BodyBuilder body = envelope.getBody().addEmptyElement("deploy").queueEntry("xmlns", envelope.getNamespace())
				.addTypedElement("ZipFile", zipFile).addEmptyElement("DeployOptions");
		for (String name : OPTIONS) {
			body.addTypedElement(Character.toLowerCase(name.charAt(0)) + name.substring(1), String.valueOf(StringUtils.parseBoolean(request.get(name), false)));
		}
		String runTests = request.get("RunTests");
		if (!StringUtils.isNullOrEmpty(runTests)) {
			for (String test : runTests.split(",")) {
				if (!test.trim().isEmpty()) {
					body.addTypedElement("runTests", test.trim());
				}
			}
		}
		body.addElementWithFlags("testLevel", request.get("TestLevel"), 6);
		body.close().close();
		return envelope;
	}

	private static ClientProvider buildStatusRequest(String id) throws ApiException3 {
		ClientProvider envelope = ClientProvider.newMessage();
		envelope.getBody().addEmptyElement("checkDeployStatus").queueEntry("xmlns", envelope.getNamespace()).addTypedElement("asyncProcessId", id)
				.addTypedElement("includeDetails", "false").close();
		return envelope;
	}

	@Override
	public void process(ConfigMap response) throws ApiException3 {
		status = response;
	}

	@Override
	public String getOperationName() {
		return null;
	}
}
