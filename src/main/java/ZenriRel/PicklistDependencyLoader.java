/*
 * Loads dependent picklist relations for the queried object and writes them out as rows. execute
 * calls initialize before anything else. It then builds a map of controlling-to-dependent fields
 * from two metadata queries. That map goes to a row source chosen by whether the table has a
 * RecordTypeId property. The row source is written only after executeWithOptions has run with it.
 */
package ZenriRel;

import java.util.HashMap;

public class PicklistDependencyLoader extends SalesforceQueryBase implements ActionHandler {

  @Override
  public void execute(ApiRequest request) throws ApiException3 {
    initialize(request);

    PicklistDependencyMap pluginMap = buildPicklistMap();
    PicklistRowSource dyn;
    // A non-empty RecordTypeId property selects PicklistDependencyReader; otherwise
    // PicklistRowBuilder produces the rows.
    boolean dynamicLookup = !StringUtils.isNullOrEmpty(FieldLabelResolver.getProperty((TableReference) query.getSource().getTableReference(), "RecordTypeId"));

    if (dynamicLookup)
      dyn = new PicklistDependencyReader(request, pluginMap);
    else
      dyn = new PicklistRowBuilder(request, pluginMap);


    settings.put("pushedLinked", "true");
    request.executeWithOptions(new PicklistColumnHandler(), settings, dyn);
    dyn.write();
  }

  @Override
  public String getOperationName() {
    return "";
  }

  private PicklistDependencyMap buildPicklistMap() throws ApiException3 {
    PicklistDependencyMap picklist = new PicklistDependencyMap();
    String objectName = getObjectInternalName(useDisplayNames, connection, FieldLabelResolver.getProperty((TableReference) query.getSource().getTableReference(), "TableName"));
    // Column and table names follow useDisplayNames. formatMessage fills {0} first with the object
    // name, then with the entity's durable ID.
    String durableIdQuery = useDisplayNames
            ? "SELECT [Durable ID] FROM [Entity Definition] WHERE [Qualified API Name] = '{0}' LIMIT 1"
            : "SELECT [DurableId] FROM [EntityDefinition] WHERE [QualifiedApiName] = '{0}' LIMIT 1";
    String picklistQuery = useDisplayNames
            ? "SELECT [Durable ID], [Qualified API Name], [Field Definition ID1] FROM [Field Definition] WHERE [Entity Definition ID] = '{0}' AND [Data Type] = 'Picklist';"
            : "SELECT [DurableId], [QualifiedApiName], [ControllingFieldDefinitionId] FROM [FieldDefinition] WHERE [EntityDefinitionId] = '{0}' AND [DataType] = 'Picklist';";

    ConfigMap[] rows = QueryRunner.run(StringUtils.formatMessage(durableIdQuery, objectName), (BindOptions) connection);
    String durableId = useDisplayNames ? "Durable ID" : "DurableId";
    // If the entity lookup returns no row or no durable ID, the map is returned empty.
    if (rows.length > 0 && rows[0].getCount(durableId) > 0) {
        rows = QueryRunner.run(StringUtils.formatMessage(picklistQuery, rows[0].get(durableId)), (BindOptions) connection);

        String dependencyDurableId = useDisplayNames ? "Field Definition ID1" : "ControllingFieldDefinitionId";
        String qualifiedApiName = useDisplayNames ? "Qualified API Name" : "QualifiedApiName";
        HashMap<String, String> lookup = new HashMap<String, String>();
        // The first pass maps each field's durable ID to its API name, so controlling IDs can be
        // turned into names in the second pass.
        for (ConfigMap row : rows)
            lookup.put(row.get(durableId), row.get(qualifiedApiName));

        // Example: row A with ID d1 and row B whose controlling ID is d1 add the pair (A's name,
        // B's name). A controlling ID absent from the rows yields a null parent name.
        for (ConfigMap row : rows) {
            String parentId = row.get(dependencyDurableId);
            if (!StringUtils.isNullOrEmpty(parentId))
                picklist.add(lookup.get(parentId), row.get(qualifiedApiName));
        }
    }
    return picklist;
  }
}
