/*
 * File attachment whose constructor applies only the non-empty name, title and content type, sets
 * a stream only when one is given, and always marks the disposition as "attachment". Its own
 * `setFileName` routes to the raw name, while calls through `super` reach the base file name.
 */
package ZenriRel;

import java.io.InputStream;

public class FileAttachment extends BaseAttachment
{
    public FileAttachment() {
        // Empty strings and a null stream make every conditional setter skip, so only the
        // disposition is set.
        this("", "", null, "");
    }
    
    public FileAttachment(final String fileName, final String title, final InputStream content, final String contentType) {
        // Each value is applied only when non-empty, so the base defaults stay in place for blank
        // arguments.
        if (contentType.length() > 0) {
            this.setContentType(contentType);
        }
        if (fileName.length() > 0) {
            this.setFileName(fileName);
        }
        if (title.length() > 0) {
            this.setTitle(title);
        }
        if (content != null) {
            this.setContentStream(content);
        }
        this.setDisposition("attachment");
    }
    
    @Override
	public String getContentType() {
        return super.contentType;
    }
    
	public InputStream getContentStream() {
        return this.readStream();
    }
    
    @Override
	public void setTitle(final String title) {
        // When a stream is already present, the title also becomes the base file name.
        super.setTitle(title);
        if (this.getContentStream() != null) {
            super.setFileName(title);
        }
    }
    
    @Override
	public void setFileName(final String filename) {
        this.setRawName(filename);
    }
    
	public void setContentStream(final InputStream content) {
        if (content != null) {
            // Before the new stream replaces the data, the current data value is passed to the
            // base file name setter.
            super.setFileName(this.getData());
        }
        this.setData(content);
    }
    
    @Override
	public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
