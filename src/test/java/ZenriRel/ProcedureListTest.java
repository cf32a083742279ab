package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

class ProcedureListTest {

    private static ProcedureInfo procedure(String name, String description) {
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("CatalogName", "Salesforce");
        row.put("SchemaName", "Salesforce");
        row.put("ProcedureName", name);
        row.put("Description", description);
        return ProcedureInfo.fromMetadata(new HashMap[] { row });
    }

    @Test
    void metadataWithoutAProcedureNameGivesNoProcedure() {
        assertNull(ProcedureInfo.fromMetadata(new HashMap[] { new HashMap<String, String>() }));
        assertNull(ProcedureInfo.fromMetadata(new HashMap[0]));
    }

    @Test
    void proceduresAreFoundByIndexOrNameIgnoringCase() throws Exception {
        ProcedureList list = new ProcedureList(new ProcedureInfo[] { procedure("GetDeleted", "Deleted rows"),
                procedure("CreateJob", "Starts a bulk job") });
        assertEquals("CreateJob", list.getProcedureName(1));
        assertEquals("Deleted rows", list.getValueByName("getdeleted", "Description"));
        assertEquals("Salesforce", list.getColumnValue(0, "CatalogName"));
    }

    @Test
    void unknownNameOrIndexIsAnError() {
        ProcedureList list = new ProcedureList(new ProcedureInfo[] { procedure("GetDeleted", null) });
        assertThrows(ApiException3.class, () -> list.getValueByName("Missing", "Description"));
        assertThrows(ApiException3.class, () -> list.getProcedureName(3));
    }
}
