package ZenriRel;

import java.util.Locale;

// Helpers for bulk v2 jobs: the column delimiter names the API uses and the characters they stand for.
public class BulkJobHelper {

    public static char toDelimiterChar(String delimiter) throws ApiException3 {
        String name = Strings.isNullOrEmpty(delimiter) ? "COMMA" : delimiter.trim().toUpperCase(Locale.ROOT);
        switch (name) {
            case "COMMA":
                return ',';
            case "TAB":
                return '\t';
            case "PIPE":
                return '|';
            case "SEMICOLON":
                return ';';
            case "CARET":
                return '^';
            case "BACKQUOTE":
                return '`';
            default:
                throw new ApiException3("BulkJob", "Unknown column delimiter: " + delimiter
                        + ". Valid values are COMMA, TAB, PIPE, SEMICOLON, CARET and BACKQUOTE.");
        }
    }
}
