/*
 * Callbacks that receive messages, status, errors, warnings, output and transfer notices as
 * strings, each kind through its own method; onError also gets the exception class name and
 * whether it was an ApiException.
 */
package ZenriRel;

public interface LogListener2
{
    public void onMessage(String message);

    public void onStatus(String status);

    public void onError(String code, String localizedMessage, String exceptionClassName, boolean isApiException);

    public void onRemark(String remark);

    public void onOutput(int limit, String output);

    public void onMessageArguments(String message, String[] arguments);

    public void onCode(String code);

    public void onNote(String remark);

    public void onServer(String server);

    public void onTransfer(String from, String to);

    public void onWarning(String codeOne, String codeTwo, String message, boolean isLiveBackupGoOn);

    public void onDetail(String message, String code);
}
