package ZenriRel;

// Implemented by callers of a mail session to receive its events.
public interface MailEventListener extends MailListener
{
}
