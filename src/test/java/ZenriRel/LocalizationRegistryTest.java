package ZenriRel;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LocalizationRegistryTest {

    @Test
    void translatesInTheChosenLanguageAndFillsTheArguments() {
        String key = "Failure executing the SQL statement '{0}', {1}.";
        try {
            LocalizationRegistry.setLanguage(LocalizationRegistry.JAPANESE_LANGUAGE);
            assertEquals("SQLステートメント 'SELECT 1' の実行に失敗しました、boom。", MessageCatalog.format(key, "SELECT 1", "boom"));
        } finally {
            LocalizationRegistry.setLanguage(LocalizationRegistry.DEFAULT_LANGUAGE);
        }
        assertEquals("Failure executing the SQL statement 'SELECT 1', boom.", MessageCatalog.format(key, "SELECT 1", "boom"));
    }

    @Test
    void errorKeepsItsCode() {
        ParseException e = RemotingMessages.formatError("42000", "This query is not supported: '{0}'", "DROP X");
        assertEquals("42000", e.getCode());
        assertEquals("This query is not supported: 'DROP X'", e.getMessage());
    }
}
