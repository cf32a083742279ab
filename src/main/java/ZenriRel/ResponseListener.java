/*
 * Callback interface that receives status codes with messages, raw data bytes, and deployment
 * problem details with location, stack trace and category.
 */
package ZenriRel;

public interface ResponseListener
{
    void onStatus(int statusCode, String message);
    void onData(byte[] data);
    void onDetail(int deployProblemType, String message, int lineNumber, String lineText, String columnName, String stackTrace, int categoryId);
}
