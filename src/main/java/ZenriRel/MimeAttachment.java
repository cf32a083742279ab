package ZenriRel;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * An attachment within a MIME body.
 */
public class MimeAttachment extends Message
{
   /** The raw bytes for the attachment content. */
   private byte[] content = MimeAttachment.DEFAULT_CONTENT;
   /** The MIME type for this attachment content. */
   private String contentType = "application/edi-x12";
   /** The full path to the file containing the attachment content. */
   private String filePath = "";
   /** The filename used in the transmitted file. */
   private String fileName = "rfc1767.edi";
   /** The content tagged comment for this part within a Multipart MIME body. */
   private String comment = "";
   /** The character set used to encode this attachment. */
   private String charset = null;
   /** The content identifier for this part within a Multipart MIME body. */
   private String contentId = null;
   /** The content location used to reference the content. */
   private String contentLocation = "";
   /** The enable flag indicating whether the attachment should be processed. */
   private boolean enabled = true;
   /** The non-mime text published in the header. */
   private String headerText = "";
   /** The stream containing the raw bytes for the attachment content. */
   private InputStream inputStream = null;
   /** The stream that will receive decoded attachment bytes. */
   private OutputStream outputStream = null;
   private boolean locked = false;
   /** Contains parts within the attachment */
   protected Vector parts = new Vector();
   
   /**
	 * Constructs an MimeAttachment.
	 */
   public MimeAttachment()
   {
		super();
   }

   /** Sets the raw bytes for the attachment content. */
   public void setContent(byte[] content)
   {
		// Every setter except setHeaderText turns the attachment back on, which undoes an earlier
		// setEnabled(false).
		this.setEnabled(true);
		this.content = content;
	}

   /** Sets the MIME type for this attachment content. */
   public void setContentType(String contentType)
   {
		this.setEnabled(true);
		this.contentType = contentType;
		// Reads a charset parameter from the content type, e.g. "text/plain; charset=UTF-8" sets
		// charset to UTF-8. With no such parameter the earlier charset stays; with several, the
		// last one wins.
		Vector params = HeaderParameter.parse(contentType);
		for (int i = 0; i < params.size(); i++)
		{
	  		HeaderParameter p = (HeaderParameter) params.elementAt(i);
	  		if (p.isNamed("charset"))
			{
				this.charset = p.getValue();
			}
		}
	}
   
   public String getHeaderText()
   {
	   return headerText;
   }
   
   public void setHeaderText(String headerText)
   {
	   this.headerText = headerText;
   }
   
   public String getContentLocation()
   {
	   return contentLocation;
   }
   
   public void setContentLocation(String contentLocation)
   {
	   this.setEnabled(true);
	   this.contentLocation = contentLocation;
   }
   
   /**
	 * Sets the full path to the file containing the attachment content.
	 */
   public void setFilePath(String filePath)
   {
		this.setEnabled(true);
		this.filePath = filePath;
		// The file name comes from the last path segment, e.g. "/tmp/a.edi" gives "a.edi", and
		// setFileName then strips any surrounding quotes.
		File file = new File(filePath);
		String fileName = file.getName();
		this.setFileName(fileName);
   }

   /**
	 * Sets the full path to the file containing the attachment content. This
	 * method differs from its setFilePath counterpart in that the provided file
	 * does not set the filename.
	 */
   public void setRawFilePath(String filePath)
   {
		// Unlike setFilePath, this leaves fileName as it was.
		this.setEnabled(true);
		this.filePath = filePath;
   }

   /**
	 * Sets the content tagged comment for this part within a Multipart MIME
	 * body.
	 */
   public void setComment(String comment)
   {
		this.setEnabled(true);
		this.comment = comment;
   }

   /**
	 * Returns the stream that will receive decoded attachment bytes.
	 */
   public OutputStream getOutputStream()
   {
		return (this.outputStream);
   }

   /**
	 * Returns the filename used in the transmitted file.
	 */
   public String getFileName()
   {
		return (this.fileName);
   }

   /**
	 * Sets the filename used in the transmitted file.
	 */
   public void setFileName(String name)
   {
		this.setEnabled(true);
		// A null or empty name keeps the earlier file name, but the attachment is still enabled.
		if (name == null || name.equals(""))
		{
		  	return;
		}
		else
		{
			// strip surrounding double quotes
			int start = 0;
			int end = name.length();
			// Every leading and trailing double quote is removed, e.g. "\"a.edi\"" gives a.edi. A
			// name made only of quotes becomes empty.
			for (; start < name.length() && name.charAt(start) == '\"'; start++)
			{
			}
			for (; end > start && name.charAt(end - 1) == '\"'; end--)
			{
			}
			this.fileName = name.substring(start, end);
		}
   }

   /**
	 * Returns the character set used to encode this attachment.
	 */
   @Override
   public String getCharset()
   {
		return (this.charset);
   }

   /**
	 * Returns the content identifier for this part within a
	 * Multipart MIME body.
	 */
   public String getContentId()
   {
		return (this.contentId);
   }

   /**
	 * Sets the content identifier for this part within a Multipart MIME body.
	 */
   public void setContentId(String contentId)
   {
		this.setEnabled(true);
		this.contentId = contentId;
   }
   
   /**
	 * Adds the record part within the Attachment.
	 */
   public void addPart(AttachmentPart part)
   {
		// Adding a part also turns the attachment on.
		this.setEnabled(true);
		this.parts.add(part);
   }
   
   /**
	 * Sets the flag that indicates whether processing will continue
	 * related to this attachment.
	 */
   public void setEnabled(boolean enabled)
   {
		this.enabled = enabled;
   }

   /**
	 * Returns the flag that indicates whether processing will continue
	 * related to this attachment.
	 */
   public boolean isEnabled()
   {
		return (this.enabled);
   }

}
