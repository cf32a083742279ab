package ZenriRel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// A stored procedure of the catalog: where it lives, its type, and its other attributes by name.
public class ProcedureInfo {
    private final String catalogName;
    private final String schemaName;
    private final String procedureName;
    private final String procedureType;
    private final boolean flagged;
    private final StringPairTable attributes;

    public ProcedureInfo(String catalogName, String schemaName, String procedureName, String procedureType,
            boolean flagged, List<String> attributes) {
        this.catalogName = catalogName;
        this.schemaName = schemaName;
        this.procedureName = procedureName;
        this.procedureType = procedureType;
        this.flagged = flagged;
        this.attributes = StringPairTable.createFromList(attributes);
    }

    public static ProcedureInfo fromMetadata(HashMap[] maps) {
        if (maps == null || maps.length == 0 || maps[0] == null) {
            return null;
        }
        Map<?, ?> row = maps[0];
        String name = text(row, "ProcedureName");
        if (name == null || name.isEmpty()) {
            return null;
        }
        List<String> attributes = new ArrayList<String>();
        for (Map.Entry<?, ?> entry : row.entrySet()) {
            attributes.add(String.valueOf(entry.getKey()));
            attributes.add(entry.getValue() == null ? null : entry.getValue().toString());
        }
        return new ProcedureInfo(text(row, "CatalogName"), text(row, "SchemaName"), name,
                text(row, "ProcedureType"), false, attributes);
    }

    private static String text(Map<?, ?> row, String key) {
        for (Map.Entry<?, ?> entry : row.entrySet()) {
            if (Strings.sameName(String.valueOf(entry.getKey()), key)) {
                return entry.getValue() == null ? null : entry.getValue().toString();
            }
        }
        return null;
    }

    public String getName() {
        return procedureName;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getProcedureName() {
        return procedureName;
    }

    public String getProcedureType() {
        return procedureType;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public String getValue(String name) {
        if (Strings.sameName("CatalogName", name)) {
            return catalogName;
        }
        if (Strings.sameName("SchemaName", name)) {
            return schemaName;
        }
        if (Strings.sameName("ProcedureName", name)) {
            return procedureName;
        }
        if (Strings.sameName("ProcedureType", name)) {
            return procedureType;
        }
        return StringPairTable.lookup(attributes, name);
    }

    public String getDescription() {
        String description = getValue("desc");
        return description != null ? description : getValue("description");
    }
}
