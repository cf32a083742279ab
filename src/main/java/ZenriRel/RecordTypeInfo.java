package ZenriRel;

// The record type of an open records element of a SOAP query response: the element, the SObject type and whether it is an aggregate result.
class RecordTypeInfo {
    String elementName;
    String typeName;
    boolean aggregate;
}
