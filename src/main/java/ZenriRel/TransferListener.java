package ZenriRel;

// Events of a FileClient: the LogListener4 events plus its TLS server certificate check and TLS status.
public interface TransferListener extends LogListener4
{
	void onKeyCheck(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept);

	void onText(String message);
}
