package ZenriRel;

import java.io.InputStream;
import java.util.ArrayList;

// Uploads files as Attachment records of ObjectId (UploadAttachment) or Document records of FolderId (UploadDocument) through the SOAP create call, one result row per file.
public class SalesforceUploadOperation extends SalesforceQueryBase implements ActionHandler, ExecuteOptions {
	private final ArrayList<ConfigMap> results = new ArrayList<ConfigMap>();

	@Override
	public void execute(ApiRequest request) throws ApiException3 {
		String actionName = request.getString("operationName");
		boolean document = Strings.equalsIgnoreCase(actionName, "UploadDocument");
		BindOptions bindOptions = (BindOptions) request.getObject("connection");
		bindOptions.checkAccess(request.getString("ConstraintType"), actionName);

		PropertyMap[] items = FileOps.searchFiles(request, bindOptions, document ? "Documents" : "Attachments");
		InputStream contentStream = (InputStream) request.getObject("stream:Content");
		if (items.length > 1 && contentStream != null) {
			throw ErrorFactory3.dataSourceException(
					"Content stream input is not supported for batch upload. Please provide folder paths or " + (document ? "Documents" : "Attachments") + " input for batch upload.");
		}

		initialize(request);
		ConfigMap configMap = request.createConfig();
		Strings.copyConfig(settings, configMap, false);
		configMap.set("timeout", "0");

		SoapEnvelopeBuilder.BodyBuilder body = AbstractDmlRow.newBody("create", AbstractDmlRow.buildBody(bindOptions));
		ArrayList<String> identifiers = new ArrayList<String>();
		for (PropertyMap item : items) {
			String folderPath = item.get("folderpath");
			String fullPath = item.get("fullpath");
			FileOps.checkDiskIoStatus(bindOptions, actionName, fullPath, folderPath);
			FileOps.validatePathSpecified(request, fullPath, folderPath);

			String data = item.get("base64data");
			String name = document ? item.get("name") : item.get("filename");
			String parentId = document ? item.get("folderid") : item.get("objectid");
			String description = item.get("description");
			if (Strings.isNullOrEmpty(parentId)) {
				throw ErrorFactory3.requiredAttributeError(request, document ? "FolderId" : "ObjectId");
			}
			if (!Strings.isNullOrEmpty(folderPath)) {
				for (String file : FileOps.listFiles(folderPath)) {
					addRecord(request, body, document, null, null, file, parentId, description, null);
					identifiers.add(file);
				}
			} else {
				addRecord(request, body, document, data, name, fullPath, parentId, description, contentStream);
				identifiers.add(Strings.isNullOrEmpty(fullPath) ? name : fullPath);
			}
		}
		body.close();

		results.clear();
		request.execute(new InsertRequest(body, false), configMap, this);

		for (int i = 0; i < results.size(); i++) {
			ConfigMap result = results.get(i);
			boolean success = Strings.toBoolean(result.get("success"), false);
			request.setOutput("FileIdentifier", i < identifiers.size() ? identifiers.get(i) : null);
			request.setOutput("Id", success ? result.get("id") : null);
			request.setOutput("Success", Strings.toBooleanValue(success));
			request.setOutput("Errors", FileOps.buildErrorMessage(result));
			request.pushRow();
		}
	}

	private void addRecord(ApiRequest request, SoapEnvelopeBuilder.BodyBuilder body, boolean document, String base64Data, String name,
			String path, String parentId, String description, InputStream contentStream) throws ApiException3 {
		InputSourceType source = FileOps.resolveInputSource(request, base64Data, path, contentStream);
		if (source == InputSourceType.LocalFile) {
			if (Strings.isNullOrEmpty(name)) {
				name = FileOps.getFileName(path);
			}
			base64Data = FileOps.readFileContent(request, path);
		} else {
			if (Strings.isNullOrEmpty(name)) {
				throw ErrorFactory3.queryError(request, source == InputSourceType.Stream
						? "When providing content as a stream, the file name must be provided."
						: "When providing content as Base64 data, the file name must be provided.");
			}
			if (source == InputSourceType.Stream) {
				base64Data = FileOps.readStream(contentStream);
			}
		}

		AbstractDmlRow.addSObjectType(body, document ? "Document" : "Attachment");
		AbstractDmlRow.addField(body, "Name", name);
		AbstractDmlRow.addField(body, "Body", base64Data);
		AbstractDmlRow.addField(body, document ? "FolderId" : "ParentId", parentId);
		AbstractDmlRow.addField(body, "Description", description);
		body.close();
	}

	@Override
	public void process(ConfigMap row) throws ApiException3 {
		results.add(row);
	}

	@Override
	public String getOperationName() {
		return null;
	}
}
