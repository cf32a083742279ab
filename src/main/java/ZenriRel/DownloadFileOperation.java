/*
 * Queries Id, Name and Body from Attachment or Document records and delivers each base64-decoded
 * body to a local file, a caller stream or a filedata output, pushing one output row per record.
 * The operation name chooses the object type; an attachment request in lightningmode is forwarded
 * to ContentVersionDownload and never runs the query. Every exception is wrapped by
 * RteExceptions.dataSourceException, and the result set is closed in finally.
 */
package ZenriRel;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

public class DownloadFileOperation implements Callback {

	public enum DownloadType {
		DOCUMENT,
		ATTACHMENT
	}
	
	@Override
	public void execute(ApiRequest request) throws ApiException3 {
		String encoding = request.getInput("encoding");
		String localPath = request.getInput("localpath");
		String operationName = request.getInput("operationname");
		OutputStream fileStream = (OutputStream) request.getObject("stream:FileStream");
		BindOptions connectionCache = (BindOptions) request.getObject("connection");
		
		// The disk entitlement is checked only when a local path will be written.
		if(!Strings.isNullOrEmpty(localPath)){
			connectionCache.checkEntitlement("diskio", operationName);
		}
		
		DownloadType downloadType = toDownloadType(operationName);
		if (downloadType == DownloadType.ATTACHMENT && 
				Strings.toBoolean(request.getInput("lightningmode"), false)) {
			request.forward(new ContentVersionDownload(),
					request.getContext());
			return;
		}
		
		SelectQuery select = buildQuery(request, downloadType);

		Result rs = null;
		try {
			RequestInfo req = new RequestInfo(select, 1);
			rs = connectionCache.getProcessor().executeQuery(new CacheAware(connectionCache, req),
					new ElementList(), 0);
			HashMap<String, Integer> fieldIndices = null;
			boolean recordsFound = false;
			// With an id input, a failing record aborts the whole call; without one, the failure
			// is written to that record's row and the loop goes on.
			boolean shouldThrowAnErrorIfBodyIsNull = hasIdFilter(request);
			while (rs.next()) {
				if (!recordsFound)
					recordsFound = true;
				
				// The column map is built once from the first row, keyed by lowercased type name,
				// so later lookups use "id", "body" and "name".
				if (fieldIndices == null) {
					fieldIndices = new HashMap<String, Integer>();
					FieldMetadata[] fields = rs.getColumns();
					for (int idx = 0; idx < fields.length; idx++) {
						fieldIndices.put(Strings.toLowerCase(fields[idx].getTypeName()),
								idx);
					}
				}
				ApiException3 ordinaryException = null;
				String id = (String) rs.getValue(fieldIndices.get("id"), 12);
				try 
				{
					String body = (String) rs.getValue(fieldIndices.get("body"), 12);
					String name = (String) rs.getValue(fieldIndices.get("name"), 12);
					// Outputs are cleared before each row so that values from the previous record
					// do not carry over.
					request.getOutputs().clear("*");
					request.setOutput("FileId", id);
					// Destinations are tried in order: local path, then the caller's stream, then
					// the filedata output. The output holds raw base64 when encoding is "base64"
					// and decoded text otherwise.
					if(!Strings.isNullOrEmpty(localPath)) {
						String fullPath = SalesforceQueryBase.resolvePath(localPath, name, null);
						if (!isWithinLocalPath(localPath, fullPath))
							throw MessageCatalog2
									.dataSourceException("The file name resolves to a location outside of the specified local path.");
						PathUtils.writeFile(request, Strings.decodeBase64(body), fullPath, 2);
						request.setOutput("filename", FileOps.getFileName(fullPath));
						request.setOutput("fullpath", fullPath);
					}
					else {
						if(fileStream != null) {
							fileStream.write(Strings.decodeBase64(body));
						}
						else
							request.setOutput("filedata", Strings.equalsIgnoreCase(encoding, "base64") ? body : 
									Strings.decodeBase64String(body));
					}
				} 
				catch(ApiException3 exception) {
					if(!shouldThrowAnErrorIfBodyIsNull)
						ordinaryException = exception;
					else
						throw exception;
				}
				
				if(ordinaryException != null)
				{
					request.setOutput("Success", "false");
					request.setOutput("FailureMessage", Strings.getMessage(ordinaryException));
				}
				else
					request.setOutput("Success", "true");
				
				request.pushRow();
			}
			// Thrown inside the try, so it too passes through the wrapping catch.
			if (!recordsFound)
				throw MessageCatalog2
						.dataSourceException("No available files were found for the specified inputs.");
		} catch (Exception e) {
			throw RteExceptions.dataSourceException(e);
		} finally {
			// Errors while closing are ignored so that they cannot replace an earlier exception.
			if (rs != null)
				try {
					rs.close();
				} catch (Exception e) {
				
				}
		}
	}

	/**
	 * Canonical forms resolve ".." and links. The root is the base itself when it is a directory
	 * or has no parent, and otherwise its parent. Path.startsWith compares whole name elements, so
	 * "/data/outx" does not count as inside "/data/out", and "/data/out/../x" resolves outside it.
	 */
	private static boolean isWithinLocalPath(String localPath, String fullPath) throws IOException {
		File base = new File(localPath).getCanonicalFile();
		File target = new File(fullPath).getCanonicalFile();
		if (target.equals(base))
			return true;
		File root = base.isDirectory() || base.getParentFile() == null ? base : base.getParentFile();
		return target.toPath().startsWith(root.toPath());
	}

	/**
	 * Any operation name other than "downloaddocument", ignoring case, selects ATTACHMENT.
	 */
	private DownloadType toDownloadType(String operationName) {
		return Strings.equalsIgnoreCase(operationName, "downloaddocument") ? 
				DownloadType.DOCUMENT 
				: DownloadType.ATTACHMENT;
	}

	private boolean hasIdFilter(ApiRequest request) throws ApiException3 {
		String id = request.getInput("id");
		return !Strings.isNullOrEmpty(id);
	}

	/**
	 * Each non-empty input adds one equality filter. ObjectId (attachment) or ParentId (document)
	 * filters the ParentId field, and Name is escaped first.
	 */
	private SelectQuery buildQuery(ApiRequest request, DownloadType downloadType) throws ApiException3 {
		boolean isAttachment = downloadType == DownloadType.ATTACHMENT;
		String id = request.getInput("Id");
		String name = request.getInput("Name");
		String objectName = isAttachment ? "Attachment" : "Document";
		String parentId = isAttachment ? 
				request.getInput("ObjectId") : 
					request.getInput("ParentId");
		SelectQuery select = SalesforceHelper.parseQuery("SELECT Id,Name,Body FROM " + objectName);
		if (!Strings.isNullOrEmpty(id)) {
			select.getSource().addWhereClause(
							new EqualityCondition(new FieldExpression2("Id"),
									FilterOperator.EQUAL, new LiteralExpression(
											new Value(FieldRef.STRING, id))));
		}
		if (!Strings.isNullOrEmpty(parentId)) {
			select.getSource().addWhereClause(
							new EqualityCondition(new FieldExpression2("ParentId"),
									FilterOperator.EQUAL, new LiteralExpression(
											new Value(FieldRef.STRING, parentId))));
		}
		if (!Strings.isNullOrEmpty(name)) {
			select.getSource().addWhereClause(
							new EqualityCondition(new FieldExpression2("Name"),
									FilterOperator.EQUAL, new LiteralExpression(
											new Value(FieldRef.STRING, Strings.escape(name)))));
		}
		return select;
	}

	@Override
	public String getOperationName() {
		return null;
	}

}
