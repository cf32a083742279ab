/*
 * Creates a custom object through metadata calls from a parsed table definition, then adds its
 * columns. The first ten become fields created in one request, followed by a profile update; any
 * others are added through an ALTER TABLE run on the same request. If creating the fields or
 * running the ALTER TABLE fails, the object is deleted again and the error rethrown. objectName is
 * kept in a field so deleteMetadata can name the object to remove.
 */
package ZenriRel;

import java.util.ArrayList;

public class CreateCustomObjectStatement extends AbstractMetadataService implements ActionHandler {

  private String objectName;

  @Override
  public void execute(ApiRequest request) throws ApiException3 {
    initialize(request);

    TableObject tableRef = TableObject.parse(query == null ? null : query.getQueryString());

    CloneableList columns = tableRef.getColumns();
    CloneableList selectColumns = new CloneableList();

    // columns beyond the first ten are moved to a follow-up query
    while (columns.size() > 10) {
      // Index 10 always holds the eleventh column, so columns leave in their original order; with
      // 13 columns, the last three move to selectColumns and ten stay.
      FieldSpec extendedColumn = (FieldSpec) columns.get(10);
      selectColumns.add(columns.get(10));
      columns.remove(extendedColumn);
    }

    String objectLabel = tableRef.getDisplayName();
    objectName = Strings.toApiName(objectLabel);

    // The __c suffix is appended only when the name does not already end with it.
    if (!Strings.endsWith(objectName, "__c", true)) {
      objectName += "__c";
    }

    SoapEnvelopeBuilder.BodyBuilder bb = newRequest("createMetadata");

    bb.addEmptyElement("metadata").addElement("xsi:type", (Object) "CustomObject").addTypedElement("fullName", objectName).addTypedElement("label", tableRef.getDisplayName()).addTypedElement("pluralLabel", tableRef.getDisplayName() + "s").addTypedElement("deploymentStatus", "Deployed").addTypedElement("sharingModel", "ReadWrite").addTypedElement("enableActivities", "true").addEmptyElement("nameField").addTypedElement("fullName", objectName).addTypedElement("label", "Name").addTypedElement("type", "Text").close().close().close();

    execute(request, settings, bb, SoapCallInvoker.SoapOperation.CREATE);

    if (columns.size() > 0) {

      ArrayList fieldNames = new ArrayList();
      try {
        SoapEnvelopeBuilder.BodyBuilder cfb = buildCreateRequest(columns, objectName, fieldNames);
        execute(request, settings, cfb, SoapCallInvoker.SoapOperation.CREATE);
      } catch (ApiException3 ae) {
        deleteMetadata();
        throw ae;
      }

      // Uses the field names that buildCreateRequest collected in fieldNames, so it must run after
      // that call.
      SoapEnvelopeBuilder.BodyBuilder up = buildUpdateProfileRequest(fieldNames);
      execute(request, settings, up, SoapCallInvoker.SoapOperation.UPDATE);
    }

    if (selectColumns.size() > 0) {
      StatementCommand selectCmd = new StatementCommand(null);
      selectCmd.setSelector(new RecordSelector(selectColumns, false, false));
      // The ALTER TABLE target is the label or the API name, depending on useDisplayNames.
      selectCmd.setTarget(useDisplayNames ? SqlIdentifier.builderFor(objectLabel).build() : SqlIdentifier.builderFor(objectName).build());

      request.setAttribute("query", new SelectQuery(selectCmd));

      try {
        request.execute(new AlterTableStatement(), settings);
      } catch (ApiException3 ae) {
        deleteMetadata();
        throw ae;
      }
    }
  }

  private void deleteMetadata() throws ApiException3 {
    ArrayList list = new ArrayList();
    list.add(objectName);

    SoapEnvelopeBuilder.BodyBuilder dx = buildDeleteRequest("CustomObject", list);
    execute(context, settings, dx, SoapCallInvoker.SoapOperation.CREATE);
  }

  @Override
  public String getOperationName() {
    return "";
  }

}
