package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FileSettingsProviderTest {

    @Test
    void formatterGivesTheConfiguredFileSetting() throws Exception {
        String before = System.getProperty("zenrirel.file");
        System.setProperty("zenrirel.file", "/srv/app/settings.rsb");
        try {
            assertEquals("/srv/app/settings.rsb", new FileSettingsProvider().resolve(new String[] { "any" }, new String[0]));
        } finally {
            if (before == null) {
                System.clearProperty("zenrirel.file");
            } else {
                System.setProperty("zenrirel.file", before);
            }
        }
    }
}
