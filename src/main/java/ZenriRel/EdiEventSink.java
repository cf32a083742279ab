package ZenriRel;

// Receives what the X12 parser engine reads: interchange, group and transaction envelopes, loops, segments, text between segments, schema requests and errors.
public interface EdiEventSink {
    void startInterchange(Segment segment);

    void endInterchange(Segment segment);

    void startGroup(Segment segment);

    void endGroup(Segment segment);

    void startTransaction(Segment segment);

    void endTransaction(Segment segment);

    void startLoop(String loopName);

    void endLoop();

    void onSegment(Segment segment);

    void onText(String value);

    void onUnknown(Segment segment);

    void loadSchema(SchemaValidator validator, String type);

    void notifyError(int code, String message);

    void notifyErrorDetail(int errorCode, String message, int segmentNumber, String segmentTag, String reasonCode,
            String elementPosition, String componentPosition, int elementNumber, int elementValue, int positionValue);
}
