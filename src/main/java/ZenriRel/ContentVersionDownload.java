package ZenriRel;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

// Downloads the latest ContentVersion of content documents (by Id, Title, or the documents linked to ObjectId) to a path, a stream or the output.
public class ContentVersionDownload implements Callback {

	@Override
	public void execute(ApiRequest request) throws ApiException3 {
		String encoding = request.getInput("encoding");
		String localPath = request.getInput("localpath");
		OutputStream fileStream = (OutputStream) request.getObject("stream:FileStream");
		BindOptions connection = (BindOptions) request.getObject("connection");
		if (!Strings.isNullOrEmpty(localPath)) {
			connection.checkEntitlement("diskio", request.getInput("operationname"));
		}

		String soql = buildQuery(request);
		if (soql == null) {
			throw MessageCatalog2.dataSourceException("No available files were found for the specified inputs.");
		}
		ConfigMap settings = request.createConfigMap();
		settings.put("query", soql);
		ConfigMap[] rows = request.execute(new QueryHandler(), settings);
		if (rows.length == 0) {
			throw MessageCatalog2.dataSourceException("No available files were found for the specified inputs.");
		}
		boolean failOnError = !Strings.isNullOrEmpty(request.getInput("id"));
		for (ConfigMap row : rows) {
			String fileName = fileName(row.get("Title"), row.get("FileExtension"));
			String data = row.get("VersionData");
			request.getOutputs().reset(null);
			request.setOutput("FileId", row.get("ContentDocumentId"));
			try {
				if (data == null) {
					throw MessageCatalog2.dataSourceException("The content of the file {0} is empty.", fileName);
				}
				if (!Strings.isNullOrEmpty(localPath)) {
					String fullPath = SalesforceQueryBase.resolvePath(localPath, fileName, null);
					PathUtils.writeFile(request, Strings.decodeBase64(data), fullPath, 2);
					request.setOutput("FileName", fileName);
					request.setOutput("FullPath", fullPath);
				} else if (fileStream != null) {
					fileStream.write(Strings.decodeBase64(data));
				} else {
					request.setOutput("FileData", Strings.equalsIgnoreCase(encoding, "base64") ? data : Strings.decodeBase64String(data));
				}
				request.setOutput("Success", "true");
			} catch (ApiException3 e) {
				if (failOnError) {
					throw e;
				}
				request.setOutput("Success", "false");
				request.setOutput("FailureMessage", Strings.getMessage(e));
			} catch (IOException e) {
				throw RteExceptions.dataSourceException(e);
			}
			request.pushRow();
		}
	}

	static String fileName(String title, String extension) {
		if (Strings.isNullOrEmpty(extension) || Strings.endsWith(title, "." + extension, true)) {
			return title;
		}
		return title + "." + extension;
	}

	private static String quote(String value) {
		return "'" + value.replace("\\", "\\\\").replace("'", "\\'") + "'";
	}

	private String buildQuery(ApiRequest request) throws ApiException3 {
		ArrayList<String> documentIds = new ArrayList<String>();
		String id = request.getInput("id");
		String objectId = request.getInput("objectid");
		if (!Strings.isNullOrEmpty(id)) {
			documentIds.add(id);
		} else if (!Strings.isNullOrEmpty(objectId)) {
			ConfigMap settings = request.createConfigMap();
			settings.put("query", "SELECT ContentDocumentId FROM ContentDocumentLink WHERE LinkedEntityId = " + quote(objectId));
			for (ConfigMap link : request.execute(new QueryHandler(), settings)) {
				documentIds.add(link.get("ContentDocumentId"));
			}
			if (documentIds.isEmpty()) {
				return null;
			}
		}
		StringBuilder soql = new StringBuilder("SELECT Id, ContentDocumentId, Title, FileExtension, VersionData FROM ContentVersion WHERE IsLatest = true");
		if (!documentIds.isEmpty()) {
			soql.append(" AND ContentDocumentId IN (");
			for (int i = 0; i < documentIds.size(); i++) {
				soql.append(i > 0 ? "," : "").append(quote(documentIds.get(i)));
			}
			soql.append(")");
		}
		String title = Strings.firstNonEmpty(request.getInput("title"), request.getInput("name"));
		if (!Strings.isNullOrEmpty(title)) {
			soql.append(" AND Title = ").append(quote(title));
		}
		return soql.toString();
	}

	@Override
	public String getOperationName() {
		return null;
	}
}
