/*
 * Receives records and fields, each with a matching end event, plus status codes with messages.
 */
package ZenriRel;

public interface ResultHandler
{
    void onRecord(String name, String value, int index);

    void onStatus(int code, String message);

    void onRecordEnd(String name, String value, int index);

    void onField(String name, String value);

    void onFieldEnd(String name, String value);
}
