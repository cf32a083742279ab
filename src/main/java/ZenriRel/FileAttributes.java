package ZenriRel;

// SFTP file attributes (ATTRS of draft-ietf-secsh-filexfer-02): a handler reads or fills them.
class FileAttributes
{
}
