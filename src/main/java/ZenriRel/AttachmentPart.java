package ZenriRel;

// A part within a MIME attachment.
public interface AttachmentPart
{
}
