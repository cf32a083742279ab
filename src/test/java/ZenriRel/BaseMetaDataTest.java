package ZenriRel;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BaseMetaDataTest {

    @Test
    void connectingOnceBuildsTheSettingsFromTheSubclassFactory() throws Exception {
        int[] calls = new int[1];
        BaseMetaData meta = new BaseMetaData(null) {
            @Override
            public ConfigOptions createSettings() {
                calls[0]++;
                ConfigOptions options = super.createSettings();
                options.fileBased = true;
                return options;
            }
        };
        meta.ensureConnected();
        meta.ensureConnected();
        assertEquals(1, calls[0]);
        assertTrue(meta.settings.fileBased);
        assertNull(meta.getProviderName());
    }
}
