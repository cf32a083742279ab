package ZenriRel;

/**
 * Path, url and the deleted flag stay null or false until update is called.
 */
public class ContentRecord
{
    private final String recordId;
    private final ContentObjectType type;

    private boolean deleted;
    private String path, url;
    private String fileName;
    private String checksum;

    public ContentRecord(ContentObjectType type, String recordId, String fileName)
    {
        this.type = type;
        this.fileName = fileName;
        this.recordId = recordId;
    }

    /**
     * With this constructor, fileName stays null.
     */
    public ContentRecord(ContentObjectType type, String recordId)
    {
        this.type = type;
        this.recordId = recordId;
    }

    /**
     * Replaces all three values together, including with null.
     */
    void update(String urlPath, boolean deleted, String url)
    {
        this.path = urlPath;
        this.deleted = deleted;
        this.url = url;
    }

    public String getRecordId()
    {
        return this.recordId;
    }

    /**
     * Get entity path
     * 
     * @return Entity path
     */
    public String getPath()
    {
        return this.path;
    }
    
    /**
     * Is entity deleted
     * 
     * @return True if deleted
     */
    public boolean isDeleted()
    {
        return this.deleted;
    }

    /**
     * Get object url
     * 
     * @return Url
     */
    public String getUrl()
    {
        return this.url;
    }

    /**
     * Get object filename
     * 
     * @return Filename
     */
    public String getFileName()
    {
        return this.fileName;
    }

    /**
     * Get object checksum
     * 
     * @return Checksum
     */
    public String getChecksum()
    {
        return this.checksum;
    }

    /**
     * Set the checksum; only kept for content versions.
     */
    public void setChecksum(String checksum)
    {
        // For any other type the call is ignored, and getChecksum keeps returning null.
        if (this.type == ContentObjectType.CONTENT_VERSION)
        {
            this.checksum = checksum;
        }
    }

}
