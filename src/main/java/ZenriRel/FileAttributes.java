package ZenriRel;

// SFTP file attributes (ATTRS of draft-ietf-secsh-filexfer-02): a handler reads or fills them.
class FileAttributes
{
	public long size = 0;
	public int uid = 0;
	public int gid = 0;
	public int permissions = 0;
	public long accessTime = 0;
	public long modifiedTime = 0;
	public boolean directory = false;
}
