/*
 * Callback contract for receiving error codes and messages, raw data bytes, and detailed event
 * notifications.
 */
package ZenriRel;

public interface EventListener{
    public void onError(int errorCode, String errorMessage);
	public void onData(byte[] bData);
	public void onEvent(int eventCode, String eventObject, int eventCategory, String eventSource, String eventURI, String eventType, int eventID);
}
