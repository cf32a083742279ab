package ZenriRel;

// Told of each attachment written out of a message.
public interface AttachmentListener extends LogListener5
{
	void onAttachment(String fileName, String contentType, boolean nameMissing, boolean nameSanitized, boolean duplicate);
}
