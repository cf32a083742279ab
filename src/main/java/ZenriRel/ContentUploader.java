package ZenriRel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ContentUploader extends SalesforceQueryBase implements ActionHandler {
    @Override
    public void execute(ApiRequest parameters) throws ApiException3 {

        ArrayList contentDocuments;

        String actionName = parameters.getString("operationName");

        BindOptions bindOptions = (BindOptions) parameters.getObject("connection");

        bindOptions.checkAccess(parameters.getString("ConstraintType"), actionName);


        PropertyMap[] contentDocumentsArray = FileOps.searchFiles(parameters, bindOptions, "ContentDocuments");
        int file_count = contentDocumentsArray.length;

        if (file_count == 0) {
            throw ErrorFactory3.queryError(parameters,
                    "You must specify either the Base64Data, Title and the FileExtension or the FullPath\\FolderPath to the file.");
        }

        InputStream contentStream = (InputStream) parameters.getObject("stream:Content");

        if (file_count > 1 && contentStream != null) {
            throw ErrorFactory3.dataSourceException(
                    "Content stream input is not supported for batch upload. Please provide folder paths or ContentDocument input for batch upload.");
        }

        initialize(parameters);

        ConfigMap configMap = parameters.createConfig();

        Strings.copyConfig(settings, configMap, false);
        String objectId = parameters.getString("LinkedObjectId");


        contentDocuments = new ArrayList();

        SoapEnvelopeBuilder.BodyBuilder requestBuilder = AbstractDmlRow.newBody("create", AbstractDmlRow.buildBody(bindOptions));

        PropertyMap contentDocument;
        for (PropertyMap item : contentDocumentsArray) {
            contentDocument = item;

            String folderPath = contentDocument.get("folderpath");
            String fullPath = contentDocument.get("fullpath");
            String linkedId = contentDocument.get("objectId");

            if (Strings.isNullOrEmpty(linkedId)) linkedId = objectId;

            FileOps.checkDiskIoStatus(bindOptions, actionName, folderPath, fullPath);
            FileOps.validatePathSpecified(parameters, folderPath, fullPath);

            String data = contentDocument.get("base64data");
            String title = contentDocument.get("title");
            String fext = contentDocument.get("fileextension");
            String desc = contentDocument.get("description");

            if (!Strings.isNullOrEmpty(folderPath)) {
                String[] files = FileOps.listFiles(folderPath);

                for (String file : files) {
                    this.uploadItem(configMap, requestBuilder, data, title, fext, desc, file, contentStream, parameters);

                    contentDocuments.add(new ContentRecord(ContentObjectType.CONTENT_VERSION, file, linkedId));
                }
            } else {
                this.uploadItem(configMap, requestBuilder, data, title, fext, desc, fullPath, contentStream, parameters);

                contentDocuments.add(new ContentRecord(ContentObjectType.CONTENT_VERSION,
                        (!Strings.isNullOrEmpty(fullPath)) ? fullPath : title,
                        linkedId));
            }

        }

        requestBuilder.close();


        InsertRequest requestReader = new InsertRequest(requestBuilder, false);

        ContentRecordCollector collector = new ContentRecordCollector(contentDocuments);

        parameters.execute(requestReader, configMap, collector);


        ArrayList<String> deletedIdsList = new ArrayList();

        int i3;
        for (i3 = 0; i3 < contentDocuments.size(); i3++) {
            ContentRecord record = (ContentRecord) contentDocuments.get(i3);
            if (record.isDeleted() &&
                    !Strings.isNullOrEmpty(record.getPath())) {
                deletedIdsList.add(record.getPath());
            }
        }

        if (deletedIdsList.size() > 0) {
            HashMap checksumToIdMap = this.queryDocumentIds(parameters, deletedIdsList);

            for (int i = 0; i < contentDocuments.size(); i++) {
                ContentRecord record = (ContentRecord) contentDocuments.get(i);
                if (record.isDeleted()) {
                    record.setChecksum((String) checksumToIdMap.get(record.getPath()));
                }
            }
        }

        boolean hasLinkedObjectId = false;
        for (i3 = 0; i3 < contentDocuments.size(); i3++) {
            ContentRecord record = (ContentRecord) contentDocuments.get(i3);
            if (!Strings.isNullOrEmpty(record.getFileName())) {
                hasLinkedObjectId = true;
                break;
            }
        }

        if (hasLinkedObjectId) {

            ArrayList toLink = new ArrayList();

            for (i3 = 0; i3 < contentDocuments.size(); i3++) {
                ContentRecord record;
                if ((record = (ContentRecord) contentDocuments.get(i3)).isDeleted() &&
                        !Strings.isNullOrEmpty(record.getFileName())) {
                    toLink.add(record);
                } else {
                    parameters.setOutput("FileIdentifier", record.getRecordId());
                    parameters.setOutput("Id", record.getPath());
                    parameters.setOutput("ContentDocumentId", record.getChecksum());
                    parameters.setOutput("Success", Strings.toBooleanValue(record.isDeleted()));
                    parameters.setOutput("Errors", record.getUrl());

                    parameters.pushRow();
                }
            }

            this.linkDocuments(parameters, toLink);
        } else {


            for (i3 = 0; i3 < contentDocuments.size(); i3++) {
                ContentRecord record = (ContentRecord) contentDocuments.get(i3);
                parameters.setOutput("FileIdentifier", record.getRecordId());
                parameters.setOutput("Id", record.getPath());
                parameters.setOutput("ContentDocumentId", record.isDeleted() ? record.getChecksum() : null);
                parameters.setOutput("Success", Strings.toBooleanValue(record.isDeleted()));
                parameters.setOutput("Errors", record.getUrl());

                parameters.pushRow();
            }
        }
    }

    /**
     * This function is used by the upload method
     */
    private void uploadItem(ConfigMap configMap, SoapEnvelopeBuilder.BodyBuilder requestBuilder, String base64Data, String title, String fileExtension, String description, String path, InputStream contentStream, ApiRequest parameters) throws ApiException3 {
        InputSourceType src_type = FileOps.resolveInputSource(parameters, base64Data, path, contentStream);

        if (src_type == InputSourceType.LocalFile) {
            String fileName = FileOps.getFileName(path);

            if (Strings.isNullOrEmpty(title)) {
                try {
                    title = Strings.getBaseName(fileName);
                } catch (Exception ex) {
                    throw ErrorFactory2.dataSourceException(ex);
                }
            }

            if (Strings.isNullOrEmpty(fileExtension)) {
                fileExtension = Strings.normalizeExtension(Strings.getExtension(fileName));
            }
        } else {
            // stream and Base64 input need both title and file extension
            if (Strings.isNullOrEmpty(title) || Strings.isNullOrEmpty(fileExtension)) {
                throw ErrorFactory3.queryError(parameters,
                        src_type == InputSourceType.Stream
                                ? "When providing content as a stream, title and extension must be provided."
                                : "When providing content as Base64 data, title and extension must be provided.");
            }
        }

        if (src_type == InputSourceType.Stream) {
            base64Data = FileOps.readStream(contentStream);
        } else if (src_type == InputSourceType.LocalFile) {
            base64Data = FileOps.readFileContent(parameters, path);
        }


        configMap.set("timeout", "0");

        AbstractDmlRow.addSObjectType(requestBuilder, "ContentVersion");

        // set the fields in the context of the SObject
        AbstractDmlRow.addField(requestBuilder, "title", title);
        AbstractDmlRow.addField(requestBuilder, "versiondata", base64Data);
        AbstractDmlRow.addField(requestBuilder, "pathonclient", title + ((Strings.startsWith(fileExtension, ".", false)) ? fileExtension : "." + fileExtension));
        AbstractDmlRow.addField(requestBuilder, "description", description);

        requestBuilder.close();
    }


    private void linkDocuments(ApiRequest parameters,
                               ArrayList<ContentRecord> contentDocuments) throws ApiException3 {

        if (contentDocuments.size() == 0) {
            return;
        }
        ConfigMap configMap = parameters.createConfig();

        Strings.copyConfig(settings, configMap, false);
        configMap.set("timeout", "0");

        BindOptions bindOptions = (BindOptions) parameters.getObject("connection");


        SoapEnvelopeBuilder.BodyBuilder requestBuilder = AbstractDmlRow.newBody("create", AbstractDmlRow.buildBody(bindOptions));

        ContentRecord contentDocument;
        for (ContentRecord item : contentDocuments) {
            contentDocument = item;


            AbstractDmlRow.addSObjectType(requestBuilder, "ContentDocumentLink");

            AbstractDmlRow.addField(requestBuilder, "Contentdocumentid", contentDocument.getChecksum());
            AbstractDmlRow.addField(requestBuilder, "Linkedentityid", contentDocument.getFileName());
            AbstractDmlRow.addField(requestBuilder, "Sharetype", "I");

            requestBuilder.close();
        }

        requestBuilder.close();


        InsertRequest requestReader = new InsertRequest(requestBuilder, false);

        ResultCollector collector = new ResultCollector(ContentObjectType.CONTENT_DOCUMENT_LINK);


        ConnectionFactory connectionFactory = new ConnectionFactory();
        ApiRequest apiRequest = connectionFactory.createRequest();

        apiRequest.setObject("connection", parameters.getObject("connection"));

        apiRequest.execute(requestReader, configMap, collector);

        ArrayList linkDocumentResults = collector.getResults();
        ArrayList<String> deletedIdsList = new ArrayList();

        for (int k = 0; k < linkDocumentResults.size(); ++k) {

            RecordResult linkDocumentResult = (RecordResult) linkDocumentResults.get(k);
            contentDocument = (ContentRecord) contentDocuments.get(k);

            parameters.setOutput("FileIdentifier", contentDocument.getRecordId());
            parameters.setOutput("ContentDocumentId", contentDocument.getChecksum());
            parameters.setOutput("Id",
                    ((linkDocumentResult.isSuccess() == true) ? contentDocument.getPath() : null));
            parameters.setOutput("Success", Strings.toBooleanValue(linkDocumentResult.isSuccess()));
            parameters.setOutput("Errors", linkDocumentResult.getErrors());

            parameters.pushRow();

            if (!linkDocumentResult.isSuccess() && !Strings.isNullOrEmpty(contentDocument.getChecksum())) {
                deletedIdsList.add(contentDocument.getChecksum());
            }
        }

        if (deletedIdsList.size() > 0) {
            // Remove the Content Document since we were unable to link it to the supplied entity.
            this.deleteDocuments(parameters, deletedIdsList);
        }
    }


    /**
     * Deletes the given ContentDocuments; a failure is only logged.
     */

    private void deleteDocuments(ApiRequest request, ArrayList<String> idsList) throws ApiException3 {
        BindOptions connection = (BindOptions) request.getObject("connection");

        StringBuilder sql = new StringBuilder();

        sql.append("DELETE FROM ContentDocument WHERE Id ");

        if (idsList.size() == 1) {
            sql.append("= '").append(idsList.get(0)).append("'");
        } else {
            // Build the IN LIST like (000xxxxxxxxxx,000xxxxxxxxxx)
            sql.append("IN (");
            for (int i = 0; i < idsList.size(); ++i) {
                if (i > 0) {
                    sql.append(",");
                }

                sql.append("'").append(idsList.get(i)).append("'");
            }

            sql.append(")");
        }

        try {
            StatementExecutor.execute(SelectQuery.parse(sql.toString()), connection);
        } catch (Exception ex) {
            connection.getLogger().log(3, LogCategory.DATA, "Unable to remove created ContentDocuments: " + Strings.errorMessage((Exception) ex));
        }
    }

    /**
     * Query the ContentVersion table and return rows that contain a ContentDocumentId
     */
    private HashMap<String, String> queryDocumentIds(ApiRequest parameters, ArrayList<String> ids) throws ApiException3 {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT Id, ContentDocumentId FROM ContentVersion WHERE Id ");

        if (ids.size() == 1) {
            builder.append("= '").append(ids.get(0)).append("'");
        } else {
            // Build the IN LIST like (000xxxxxxxxxx,000xxxxxxxxxx)
            builder.append("IN (");
            for (int i = 0; i < ids.size(); ++i) {
                if (i > 0) {
                    builder.append(",");
                }

                builder.append("'").append(ids.get(i)).append("'");
            }

            builder.append(")");
        }

        settings.set("query", builder.toString());

        DocumentIdCollector collector = new DocumentIdCollector();
        parameters.execute(new QueryHandler(), settings, collector);
        return collector.getIdMap();
    }

    @Override
    public String getOperationName() {
        return null;
    }
}
