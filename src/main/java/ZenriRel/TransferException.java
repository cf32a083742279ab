package ZenriRel;

// An HTTP transfer that failed: no connection, or a status the transfer does not accept.
public class TransferException extends ErrorCodeException
{
  public TransferException(int code, String msg)
  {
    super(code, msg);
  }
}
