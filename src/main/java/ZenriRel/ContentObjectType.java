package ZenriRel;

// The Salesforce content objects a ContentRecord or a result set stands for.
enum ContentObjectType {
    CONTENT_VERSION,
    CONTENT_DOCUMENT_LINK
}
