package ZenriRel;

// The Bulk API a statement goes through: none (UNKNOWN), v1, v2, or v2 where the statement allows it (BULK_AUTO).
public enum BulkApiMode
{
    UNKNOWN,
    BULK_API_V1,
    BULK_API_V2,
    BULK_AUTO
}
