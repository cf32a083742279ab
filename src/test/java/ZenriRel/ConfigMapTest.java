package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class ConfigMapTest {

    @Test
    void missingNamesAreReadFromTheParent() {
        ConfigMap parent = new ConfigMap();
        parent.set("batchsize", "2000");
        ConfigMap child = new ConfigMap();
        child.setParent(parent);
        assertEquals("2000", child.get("BatchSize"));
        assertNull(child.get("query"));
    }

    @Test
    void ownValuesHideTheParent() {
        ConfigMap parent = new ConfigMap();
        parent.set("columnname", "Content");
        parent.add("columnname", "Other");
        ConfigMap child = new ConfigMap();
        child.setParent(parent);
        child.set("columnname", "DecodedContent");
        assertEquals("DecodedContent", child.get("columnname"));
        assertNull(child.getValueAt("columnname", 1));
    }
}
