package ZenriRel;

// Receives the parse events of an EDI document: elements, attributes, data, transactions and errors.
public interface EdiListener extends BaseEdiListener {
    void notifyError(int code, String message);

    void notifyWarning(String warning, String notice);

    void notifyErrorDetail(int errorCode, String message, int segmentNumber, String segmentTag, String reasonCode,
            String elementPosition, String componentPosition, int elementNumber);

    void notifyElement(String nodeName, String instanceID, String traceData);

    void notifyElementEnd(String nodeName, String instanceID, String traceData);

    void notifyAttribute(String nodeName, String attrName, String attrValue, String traceData);

    void notifyText(String nodeValue);

    void notifyEnd();

    void notifyTransaction(String nodeName, String instanceID, int transcrtlNum, String traceData);

    void notifyTransactionEnd(String nodeName, String instanceID, int transcrtlNum, String traceData);

    void notifyData(String nodeName, String nodeValue, String traceData);

    void notifyDataEnd(String nodeName, String nodeValue, String instanceID, String traceData);
}
