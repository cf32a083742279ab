package ZenriRel;

// One item of a bulk transfer.
public interface TransferEntry
{
}
