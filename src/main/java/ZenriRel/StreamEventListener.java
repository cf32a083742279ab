/*
 * Extends Listener with callbacks through which a stream reports events, notices and coded values,
 * plus binary data given either by type, offset and length or under a name.
 */
package ZenriRel;

public interface StreamEventListener extends Listener {
    void onEvent(String name, int code, String detail);
    void onNotice(String source, String message, boolean flag, long time, String extra);
    void onCode(int code);
    void onText(int code, String text);
    void onAttribute(int code, String value);
    void onFlag(int flag);
    void onPayload(int type, long offset, int length, byte[] data);
    void onNamedBlob(String name, byte[] data);
}
