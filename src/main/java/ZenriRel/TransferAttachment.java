package ZenriRel;

interface TransferAttachment
{
}
