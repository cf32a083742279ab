/*
 * Holds a file's name, group, owner, path and link target, plus an int mode whose bits decide the
 * permission strings it reports. Entries change through a few setters or are duplicated with copy,
 * which clone also uses.
 */
package ZenriRel;

/**
 * A file entry with its name, group, owner, path, link target and permission bits.
 */

public class FileEntry
{
	private String name;
	private String group;
	private String owner;
	private String path;
	private String linkTarget;
	private EntrySource source;
	
	private int mode;
	
	public FileEntry() 
	{ 
		this.name = "";
		this.group = "";
		this.owner = "";
		this.path = "";
		this.linkTarget = "";
		// All bits are set, so every permission test returns true for a default entry.
		this.mode = 0xFFFF;
		this.source = null;
	}
	
  
    public FileEntry(String name, String group, String owner, String path, int mode)
    {
    	this.name = name;
    	this.group = group;
    	this.owner = owner;
    	this.path = path;
    	this.mode = mode;
    	this.linkTarget = "";
    }
    

	public String getName() { return this.name; }
	
	public String getGroup() { return this.group; }
	
	public String getOwner() { return this.owner; }
	

	/**
	 * A null or empty path is reported as the root "/".
	 */
	public String getPath() { return StringUtil2.isNullOrEmpty(this.path)?"/":this.path; }
	
	public String getLinkTarget() { return this.linkTarget; }
	
	public String getDisplayName() { return this.name; }
	
	public void setOwner(String owner) { this.owner = owner; }
	
	public void setPath(String path) { this.path = path; }
	
	public void setLinkTarget(String linkTarget) { this.linkTarget = linkTarget; }

	public FileEntry copy()
	{
    	FileEntry retval = new FileEntry(this.name, this.group, this.owner, this.path,this.mode);
    	retval.linkTarget = this.linkTarget;
    	// The copy shares the same source reference.
    	retval.source = this.source;
    	return retval;
	}
	
	public boolean isOwnerRead() { return (this.mode & 0x1) == 1; }
	
	public boolean isOwnerWrite() { return ((this.mode & 0x2) == 2); }
	
	public boolean isGroupRead() { return ((this.mode & 0x100) == 256); }
	
	public boolean isGroupWrite() { return ((this.mode & 0x200) == 512); }
	
	public boolean isOtherRead() { return ((this.mode & 0x400) == 1024); }
	
	/**
	 * Gives the read-only form only when the 0x100, 0x200 and 0x400 bits are all clear.
	 */
	public String getFilePermissions() { return (!isGroupRead() && !isOtherRead() && !isGroupWrite())?"-r--r--r--":"-rw-r--r--"; }
	
	/**
	 * Gives the read-only directory form only when both of the two lowest mode bits are clear.
	 */
	public String getDirPermissions() { return (!isOwnerRead() && !isOwnerWrite())?"dr-xr-xr-x":"drwxr-xr-x"; }
	
	public void setSource(EntrySource source)
	{
	    this.source = source;
	}
	
    @Override
    public Object clone() throws CloneNotSupportedException
    {
    	// Delegating to copy bypasses Object.clone, so no Cloneable declaration is needed.
    	return this.copy();
    }
}
