package ZenriRel;

import java.util.ArrayList;

// Collects describe rows of picklist values; a row linked to a controlling column that has not arrived yet waits until write().
public abstract class RowBuilder implements PicklistRowSource {

    protected final ApiRequest request;
    protected final PicklistDependencyMap nameFilter;
    protected final ArrayList<ConfigMap> pendingRows = new ArrayList<ConfigMap>();

    protected RowBuilder(ApiRequest request, PicklistDependencyMap nameFilter) {
        this.request = request;
        this.nameFilter = nameFilter;
    }

    public abstract void processRow(ConfigMap row) throws ApiException3;

    protected abstract void linkRow(ConfigMap row) throws ApiException3;

    @Override
    public void process(ConfigMap row) throws ApiException3 {
        processRow(row);
    }

    @Override
    public void write() throws ApiException3 {
        ArrayList<ConfigMap> rows = new ArrayList<ConfigMap>(pendingRows);
        pendingRows.clear();
        for (ConfigMap row : rows) {
            linkRow(row);
        }
    }

    protected void addRow(String tableName, String columnName, String value, String label, String isActive, String isDefault,
            String controllingColumn, String controllingValue, String controllingLabel, String controllingIsActive,
            String controllingIsDefault) {
        PicklistRowReader.writeRow(request, tableName, columnName, value, label, isActive, isDefault,
                controllingColumn, controllingValue, controllingLabel, controllingIsActive, controllingIsDefault);
    }
}
