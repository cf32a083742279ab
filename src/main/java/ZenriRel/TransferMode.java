package ZenriRel;

// How a transfer brings rows into its destination table: appended, or matched on the table's key and updated or inserted.
public enum TransferMode {
    INSERT,
    UPSERT
}
